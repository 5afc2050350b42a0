/*
 * Renders one message bubble of a question thread as a lazy-list item, placed and tinted by
 * whether the current user wrote it. An instance holds the whole message list, the user state,
 * palette and language, and is invoked once per item index.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.data.QuestionMessage
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

internal class QuestionMessageItem(
    private val items: List<QuestionMessage>,
    private val me: State<User?>,
    private val palette: Palette,
    private val lang: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index comes from the lazy list and must lie within items, or the lookup throws.
        val item = items[i]
        // With no user, the comparison is against null, so mine holds only when author_id is also
        // null.
        val mine = item.author_id == me.value?.id
        // The viewer's own messages sit at the start edge and others at the end; both flip under
        // right-to-left layout.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.Start else Arrangement.End, verticalAlignment = Alignment.Top) {
            // Bubbles are capped at 300dp wide; own messages get a faint accent tint.
            Column(
                Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(14.dp))
                    .background(if (mine) palette.accent.copy(alpha = 0.12f) else palette.paperDeep)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
            ) {
                // TextDirection.Content takes direction from each message's own text.
                Text(item.text, color = palette.ink, style = Type.body.copy(textDirection = TextDirection.Content))
                // A missing timestamp leaves the label empty instead of dropping it.
                Text(item.created_at?.let { ago(it, lang) } ?: "", color = palette.inkSoft, style = Type.label)
            }
        }
    }
}
