/*
 * Toggles a comment's owner-hidden state when invoked as a zero-argument callback, posting to the
 * comment's hide path from a coroutine in the given scope.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Comment
import com.rendalor.recipes.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CommentsSheetHide(
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val comment: Comment
) : Function0<Unit> {
    override fun invoke() {
        toggleHidden()
    }

    // Flips the owner's hidden flag; failures of the request are ignored.
    private fun toggleHidden() {
        scope.launch {
            runCatching {
                // The body carries the negation of hidden_by_owner, so false sends
                // {"hidden":true}.
                repo.call("POST", "/comments/${comment.id}/hide", "{\"hidden\":${!comment.hidden_by_owner}}")
            }
        }
    }
}
