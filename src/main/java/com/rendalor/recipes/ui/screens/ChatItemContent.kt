/*
 * Draws a single row of a lazy chat list. It finds the message by index, shows its author's tag
 * from the users map, then chooses the body by the message kind. A photo becomes a rounded 180 dp
 * remote image, a reaction becomes heading text in the accent colour, and any other kind becomes
 * body text.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.data.LiveMessage
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.AuthorTag
import com.rendalor.recipes.ui.common.RemoteImage
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

/** Renders one chat message: the author tag, then a photo, a reaction or plain text. */
class ChatItemContent(
    internal val items: List<LiveMessage>,
    internal val users: Map<String, User>,
    internal val palette: Palette,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val message = items[index]
        Column(Modifier.fillMaxWidth().padding(vertical = 5.dp)) {
            // An author_id that is not in users passes null to AuthorTag.
            AuthorTag(users[message.author_id])
            when (message.kind) {
                "photo" -> {
                    // Reading the id into a local value lets the null check below smart-cast it.
                    val mediaId = message.media_id
                    // A photo without a media id draws nothing but the author tag.
                    if (mediaId != null) {
                        RemoteImage(
                            mediaId,
                            "medium",
                            Modifier.padding(top = 4.dp).size(180.dp).clip(RoundedCornerShape(8.dp)),
                        )
                    }
                }
                "reaction" -> {
                    val text = message.text
                    // A null text is drawn as an empty string.
                    Text(text ?: "", color = palette.accent, style = Type.heading)
                }
                else -> {
                    // Any kind other than "photo" or "reaction" ends up here.
                    val text = message.text
                    Text(text ?: "", style = Type.body)
                }
            }
        }
    }
}
