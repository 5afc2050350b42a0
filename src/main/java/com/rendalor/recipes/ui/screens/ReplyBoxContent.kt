/*
 * Draws a "Reply to <name>" placeholder over the supplied inner content while the reply text is
 * empty. The label and the inner content share one top-start Box, so they overlap.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type

// StoriesScreen reply field decoration ("Reply to <name>" placeholder overlay).
@Composable
internal fun ReplyBoxContent(
    userId: String,
    reply: MutableState<String>,
    users: State<Map<String, User>>,
    inner: @Composable () -> Unit,
) {
    Box(
        Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Reading reply.value here means typing the first character recomposes this and removes
        // the placeholder.
        if (reply.value.isEmpty()) {
            // If userId is missing from users or the name is null, orEmpty leaves only the prefix.
            Text(
                t("לענות ל", "Reply to ") + (users.value[userId]?.display_name.orEmpty()),
                color = Color.White.copy(alpha = 0.6f),
                style = Type.bodySmall
            )
        }
        // Drawn after the label, so it sits above it in the Box.
        inner()
    }
}
