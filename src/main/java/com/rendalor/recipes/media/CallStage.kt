package com.rendalor.recipes.media

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.theme.Type
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack

/**
 * The call's people: the main one fills the stage ([mainId], else the first other person, else me),
 * my own picture sits in a corner at [selfSize] (a tap cycles Small, Large, Hidden), and the others
 * line up above [bottom]; a tap on one makes it the main one.
 */
@Composable
fun CallStage(
    call: LiveCall,
    people: List<Participant>,
    users: Map<String, User>,
    mainId: String,
    onMain: (String) -> Unit,
    selfSize: SelfSize,
    onSelfSize: (SelfSize) -> Unit,
    modifier: Modifier,
    top: Dp,
    bottom: Dp,
) {
    val self = people.firstOrNull()
    val others = people.drop(1)
    val main = others.firstOrNull { it.identity?.value == mainId } ?: others.firstOrNull() ?: self
    Box(modifier.background(Color(0xFF14110F))) {
        if (main != null) Tile(call, main, users, Modifier.fillMaxSize())
        if (self != null && main !== self && selfSize != SelfSize.Hidden)
            Tile(
                call, self, users,
                Modifier.align(Alignment.TopEnd).padding(top = top, end = 12.dp)
                    .size(if (selfSize == SelfSize.Large) 150.dp else 96.dp, if (selfSize == SelfSize.Large) 200.dp else 128.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .clickable { onSelfSize(if (selfSize == SelfSize.Small) SelfSize.Large else SelfSize.Hidden) },
            )
        else if (self != null && main !== self)
            Box(
                Modifier.align(Alignment.TopEnd).padding(top = top, end = 12.dp).size(36.dp).clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.45f)).clickable { onSelfSize(SelfSize.Small) },
            )
        Row(
            Modifier.align(Alignment.BottomStart).padding(start = 12.dp, bottom = bottom + 220.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            others.filter { it !== main }.forEach { p ->
                Tile(call, p, users, Modifier.size(72.dp, 96.dp).clip(RoundedCornerShape(12.dp)).clickable { onMain(p.identity?.value.orEmpty()) })
            }
        }
    }
}

/** One person: their camera when it sends, else their picture and name. */
@Composable
private fun Tile(call: LiveCall, p: Participant, users: Map<String, User>, modifier: Modifier) {
    val video = p.getTrackPublication(Track.Source.CAMERA)?.track as? VideoTrack
    val user = users[p.identity?.value]
    Box(modifier.background(Color(0xFF3A2E27)), contentAlignment = Alignment.Center) {
        if (video != null) {
            AndroidView(
                { ctx -> TextureViewRenderer(ctx).also { call.room.initVideoRenderer(it); video.addRenderer(it) } },
                Modifier.fillMaxSize(),
                onRelease = { video.removeRenderer(it); it.release() },
            )
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Avatar(user, 56.dp)
                Text(user?.display_name.orEmpty(), color = Color.White, style = Type.label, maxLines = 1)
            }
        }
    }
}

/** A round dock button named [label]: [off] whitens it, [active] lights it, [danger] is red; [badge] counts unread. */
@Composable
fun DockButton(
    icon: ImageVector,
    label: String,
    off: Boolean = false,
    active: Boolean = false,
    danger: Boolean = false,
    badge: Int = 0,
    onClick: () -> Unit,
) {
    val fill = when {
        danger -> Color(0xFFE5483D)
        active -> Color(0xFFE8B79C)
        off -> Color.White.copy(alpha = 0.9f)
        else -> Color.White.copy(alpha = 0.16f)
    }
    Box {
        Box(
            Modifier.size(50.dp).clip(CircleShape).background(fill).clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, label, Modifier.size(22.dp), tint = if (off || active) Color(0xFF1B1714) else Color.White)
        }
        if (badge > 0)
            Text(
                "$badge",
                Modifier.align(Alignment.TopEnd).clip(CircleShape).background(Color(0xFFE5483D))
                    .border(1.dp, Color.White, CircleShape).padding(horizontal = 6.dp),
                color = Color.White, style = Type.label,
            )
    }
}
