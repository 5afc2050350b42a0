package com.rendalor.recipes.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.rendalor.recipes.data.User
import com.rendalor.recipes.data.mediaUrl
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localPalette

/** A server image ("thumb", "medium" or "full") through the app's Coil loader, over [background]. */
@Composable
fun RemoteImage(
    id: String,
    tier: String = "medium",
    modifier: Modifier = Modifier,
    background: Color = localPalette.current.paperDeep,
    scale: ContentScale = ContentScale.Crop,
) {
    AsyncImage(mediaUrl(id, tier), null, modifier.background(background), contentScale = scale)
}

/** A person's round picture, or their initial on their signature colour; [border] rings it. */
@Composable
fun Avatar(user: User?, size: Dp, border: Boolean = false) {
    val p = localPalette.current
    val ring = if (border) Modifier.border(2.dp, p.accent, CircleShape).padding(3.dp) else Modifier
    Box(
        Modifier.size(size).then(ring).clip(CircleShape)
            .background(if (user == null) p.stone else parseColor(user.signature_color)),
        contentAlignment = Alignment.Center,
    ) {
        val media = user?.avatar_media_id
        if (media != null) {
            RemoteImage(media, "thumb", Modifier.fillMaxSize())
        } else if (user != null) {
            val fontSize = (size.value * 0.4f).sp
            SerifText(user.display_name.take(1).uppercase(), Type.heading.copy(fontSize = fontSize, lineHeight = fontSize), color = p.paper)
        }
    }
}

/** The author's name after a dot in their signature colour; nothing for an unknown author. */
@Composable
fun AuthorTag(author: User?) {
    if (author == null) return
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(6.dp).clip(CircleShape).background(parseColor(author.signature_color)))
        Spacer(Modifier.width(6.dp))
        Text(author.display_name, color = localPalette.current.inkSoft, style = Type.label, maxLines = 1)
    }
}
