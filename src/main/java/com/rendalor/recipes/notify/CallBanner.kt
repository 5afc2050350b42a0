/*
 * Renders a slide-down banner driven by the shared Graph.incomingCall state, which holds the
 * current invite as a string map read by the keys live_id, caller_id, caller_name and title. While
 * an invite with a live_id is present, one effect rings and vibrates and another clears the invite
 * after a timeout, and both restart whenever live_id changes. The buttons and the timeout all end
 * the call the same way, by writing null to Graph.incomingCall. That hides the banner, and the
 * resulting liveId change disposes the ring and vibration.
 */
package com.rendalor.recipes.notify

import android.media.AudioAttributes
import android.media.RingtoneManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CallEnd
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type

/**
 * In-app banner for an incoming live call, shown while [Graph.incomingCall] holds one.
 *
 * Accept → clears the call and opens the live room for its live_id.
 * Decline → clears the call and queues POST /live/{id}/call/decline.
 */
@Composable
fun IncomingCallBanner(modifier: Modifier = Modifier) {
    // Collecting as state recomposes the banner whenever Graph.incomingCall is replaced or
    // cleared; c is the whole invite map or null.
    val c by Graph.incomingCall.collectAsState()
    val nav = LocalNav.current
    val ctx = LocalContext.current
    // Read only to look up the caller's user for the avatar; a caller absent from the map gives
    // Avatar a null user.
    val usersById by Graph.repo.usersById.collectAsState()
    // liveId keys both effects, so an invite with a different live_id stops the old ring and timer
    // and starts fresh ones, while changes to other fields of an invite with the same live_id
    // restart neither.
    val liveId = c?.get("live_id")

    // Ring with the call sound (looping where supported) while this banner is up;
    // stops when the banner closes. Best-effort.
    DisposableEffect(liveId) {
        // With no invite there is nothing to play, but DisposableEffect must still return an
        // onDispose, so an empty one is returned.
        if (liveId == null) return@DisposableEffect onDispose { }
        // runCatching turns any failure in finding or playing the sound into a null ring, so the
        // banner still appears, silently.
        val ring = runCatching {
            val uri = Notifier.soundUri(ctx, Notifier.Sound.Calls)
            uri?.let { RingtoneManager.getRingtone(ctx, it) }?.apply {
                audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                // Ringtone.isLooping is only available from API 28; on older devices the sound
                // plays once.
                if (android.os.Build.VERSION.SDK_INT >= 28) isLooping = true
                play()
            }
        }.getOrNull()
        // Repeating vibration pattern (repeats from index 0), cancelled when the
        // banner closes.
        val vib = ctx.getSystemService(android.os.Vibrator::class.java)
        runCatching {
            // Timings alternate off and on in milliseconds, starting with off: start at once,
            // vibrate 800, pause 600, vibrate 800, pause 600, then loop.
            val timings = longArrayOf(0, 800, 600, 800, 600)
            vib?.vibrate(android.os.VibrationEffect.createWaveform(timings, 0))
        }
        // Each cleanup has its own runCatching, so a failure stopping the ring still lets the
        // vibration be cancelled.
        onDispose { runCatching { ring?.stop() }; runCatching { vib?.cancel() } }
    }

    // Auto-dismiss the same invite after 45s. Guarded to the captured liveId so a
    // newer invite that has since replaced c is never cleared.
    LaunchedEffect(liveId) {
        if (liveId == null) return@LaunchedEffect
        // The delay is cancelled along with the coroutine if liveId changes or the banner leaves
        // composition before 45 seconds pass.
        kotlinx.coroutines.delay(45_000)
        if (Graph.incomingCall.value?.get("live_id") == liveId) Graph.incomingCall.value = null
    }

    // The early returns at the top of the content leave it empty whenever c is null or has no
    // live_id.
    AnimatedVisibility(
        visible = c != null, modifier = modifier,
        enter = slideInVertically { -it } + fadeIn(),
        exit = slideOutVertically { -it } + fadeOut()
    ) {
        val call = c ?: return@AnimatedVisibility
        val id = call["live_id"] ?: return@AnimatedVisibility
        val callerId = call["caller_id"]
        // A missing caller_name shows as a blank first line instead of failing.
        val callerName = call["caller_name"].orEmpty()
        val come = t("מתקשרת ללייב", "is calling you to a live")
        // The title is appended after a separator only when it has non-blank text, e.g. a title
        // "Pasta night" gives "is calling you to a live · Pasta night" in English.
        val sub = if (call["title"].isNullOrBlank()) come else "$come · ${call["title"]}"
        Row(
            Modifier
                .statusBarsPadding()
                .padding(horizontal = 10.dp, vertical = 8.dp)
                .fillMaxWidth()
                .shadow(18.dp, RoundedCornerShape(26.dp))
                .clip(RoundedCornerShape(26.dp))
                .background(Color(0xF51B1714))
                .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(26.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Avatar(usersById[callerId], 48.dp, true)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all the width left after the avatar and both
            // buttons, and maxLines = 1 keeps long names or titles from making the banner taller.
            Column(Modifier.weight(1f)) {
                Text(callerName, color = Color.White, maxLines = 1, style = Type.body.copy(fontWeight = FontWeight.SemiBold))
                Text(sub, color = Color.White.copy(alpha = 0.75f), maxLines = 1, style = Type.label)
            }
            // Decline
            Box(
                Modifier.size(46.dp).clip(CircleShape).background(Color(0xFFE5483D))
                    .clickable {
                        // Clearing comes before the request, so the banner hides and the ring
                        // stops whatever happens to the queued decline.
                        Graph.incomingCall.value = null
                        Graph.repo.enqueue("POST", "/live/$id/call/decline", null, "decline")
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.CallEnd, t("לא עכשיו", "Not now"), Modifier.size(22.dp), tint = Color.White)
            }
            Spacer(Modifier.width(10.dp))
            // Accept
            Box(
                Modifier.size(46.dp).clip(CircleShape).background(Color(0xFF34A853))
                    .clickable {
                        // Accept sends no request here; it only clears the invite and navigates,
                        // using the id read from this invite.
                        Graph.incomingCall.value = null
                        nav.navigate(Routes.live(id))
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.Videocam, t("להצטרף", "Join"), Modifier.size(22.dp), tint = Color.White)
            }
        }
    }
}
