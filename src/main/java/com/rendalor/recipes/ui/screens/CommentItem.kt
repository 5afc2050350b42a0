/*
 * Renders one comment as its author tag, its text and a row of text actions, then a divider. Which
 * actions appear depends on comparing ids with the signed-in user. The comment's author gets a
 * delete action, and the post's author gets a show/hide toggle on other people's comments. Both
 * click handlers are built from the given scope, repo and comment.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.data.Comment
import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.AuthorTag
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun CommentItem(
    post: Post, me: User?, repo: Repo, scope: CoroutineScope,
    users: Map<String, User>, p: Palette,
    comment: Comment,
) {
        Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            // If author_id is missing from users, the lookup yields null and AuthorTag receives
            // null.
            AuthorTag(users[comment.author_id])
            // TextDirection.Content takes direction from the text itself, so right-to-left and
            // left-to-right comments each align by their own script; hidden comments still render
            // here, only in the softer color.
            Text(comment.text, color = if (comment.hidden_by_owner) p.inkSoft else p.ink, style = Type.body.copy(textDirection = TextDirection.Content))
            Row(verticalAlignment = Alignment.Top) {
                // With no signed-in user, me?.id is null, so no delete action appears for a
                // comment with a non-null author id.
                if (comment.author_id == me?.id) TextAction(t("מחיקה", "Delete"), color = p.inkSoft, onClick = CommentsSheetDelete(scope, repo, comment))
                // The post's owner may hide or show comments written by others
                if (post.author_id == me?.id && comment.author_id != me?.id) {
                    // The label tracks hidden_by_owner: a hidden comment offers Show, a visible
                    // one offers Hide.
                    TextAction(t(if (comment.hidden_by_owner) "הצגה" else "הסתרה", if (comment.hidden_by_owner) "Show" else "Hide"), color = p.inkSoft, onClick = CommentsSheetHide(scope, repo, comment))
                }
            }
        }
        // Hairline sits outside the Column, so the divider comes after the vertical padding.
        Hairline()
}
