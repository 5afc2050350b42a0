/*
 * Draws the live session screen inside a BoxWithConstraints. It first puts down one full-size
 * layer, chosen from the session and call state: a notice, a "connecting" placeholder or the video
 * stage. It then draws overlays on top: two gradients, the top bar, a reconnecting pill, and a
 * bottom column holding the floating chat message, the hands-free panel, the recipe card or step
 * strip, and the dock. The caller owns every piece of state; this code reads it and flips it from
 * click handlers. The self-view size and the hands-free choice are also written to uiPrefs.
 * Children of the Box paint in declaration order, so the overlays must come after the stage to
 * stay visible.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.CallEnd
import androidx.compose.material.icons.outlined.Cameraswitch
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.MicOff
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.VideocamOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Live
import com.rendalor.recipes.data.LiveMessage
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.media.CallStage
import com.rendalor.recipes.media.DockButton
import com.rendalor.recipes.media.LiveCall
import com.rendalor.recipes.media.SelfSize
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.uiPrefs
import io.livekit.android.room.participant.Participant
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Expects live.state to be one of "scheduled", "live" or "ended", since every branch compares
 * against those literals. Callers must pass showRecipe or hasSteps as true only while version
 * holds a value, because those branches read version.value with !!. The receiver scope supplies
 * maxHeight and the align modifier used by the overlays.
 */
@Composable
internal fun BoxWithConstraintsScope.LiveScreenBoxContent(
    live: Live,
    call: LiveCall,
    context: Context,
    statusTop: Dp,
    host: Boolean,
    scope: CoroutineScope,
    repo: Repo,
    id: String,
    denied: MutableState<Boolean>,
    askToJoin: () -> Unit,
    callState: State<LiveCall.State>,
    users: State<Map<String, User>>,
    people: State<List<Participant>>,
    mainId: MutableState<String>,
    selfSize: MutableState<SelfSize>,
    glass: Color,
    glassLine: Color,
    nav: NavHostController,
    now: Long,
    version: MutableState<Version?>,
    liveVoice: MutableState<Boolean>,
    callSheet: MutableState<Boolean>,
    showRecipe: Boolean,
    hasSteps: Boolean,
    floating: MutableState<LiveMessage?>,
    chatOpen: MutableState<Boolean>,
    unread: MutableIntState,
    me: State<User?>,
    recipeOpen: MutableState<Boolean>,
    palette: Palette,
    micOn: State<Boolean>,
    camOn: State<Boolean>,
    hangUpAsk: MutableState<Boolean>,
) {
    // The height available to this box, captured once and later used to cap the recipe card at 58%
    // of it; for example, 800.dp gives a cap of 464.dp.
    val ms = maxHeight
    val snackbar = LocalSnackbar.current
    val lang = LocalLang.current
    // Branches are checked top to bottom and the first match wins. A scheduled or ended session
    // therefore shows its notice regardless of call state, and a permission denial hides the video
    // even while a call is connected.
    when {
        // un live programado todavía no empezó: el anfitrión puede arrancarlo desde aquí
        live.state == "scheduled" ->
            Box(Modifier.statusBarsPadding(), contentAlignment = Alignment.TopStart) {
                // Only the host gets an action label; guests get null. The start request runs in
                // the passed scope, and a failure is turned into localized text with the language
                // read at composition and shown in the snackbar.
                CallNotice(
                    t("הלייב עוד לא התחיל", "The live hasn't started yet"),
                    if (host) t("להתחיל עכשיו", "Start now") else null,
                ) { scope.launch { startLive(repo, id).onFailure { snackbar.showSnackbar(errorText(it, lang)) } } }
            }

        live.state == "ended" ->
            Box(Modifier.statusBarsPadding(), contentAlignment = Alignment.TopStart) {
                // Ended sessions offer no action, so the handler is empty.
                CallNotice(
                    t("הלייב הסתיים", "The live has ended"),
                    null,
                ) { }
            }

        // Reached only when the session is neither scheduled nor ended; the Allow action reuses
        // askToJoin to request permissions and join again.
        denied.value ->
            Box(Modifier.statusBarsPadding(), contentAlignment = Alignment.TopStart) {
                CallNotice(
                    t(
                        "כדי להיות במצלמה צריך לאפשר מצלמה ומיקרופון",
                        "To be on camera, allow the camera and microphone",
                    ),
                    t("לאפשר", "Allow"), askToJoin,
                )
            }

        // A failed call keeps the rest of the screen usable; the notice says the recipe and chat
        // still work.
        callState.value == LiveCall.State.Failed ->
            Box(Modifier.statusBarsPadding(), contentAlignment = Alignment.TopStart) {
                CallNotice(
                    t(
                        "הווידאו לא התחבר. המתכון והצ'אט ממשיכים לעבוד.",
                        "Video didn't connect. The recipe and chat still work.",
                    ),
                    t("לנסות שוב", "Try again"),
                ) {
                    // Leaves the failed call before asking to join, so the retry does not start
                    // while the old connection is still open.
                    call.leave(); askToJoin()
                }
            }

        // Covers every call state except Connected and Reconnecting. Reconnecting deliberately
        // falls through to the stage so the video stays visible behind the reconnecting pill drawn
        // further down.
        callState.value != LiveCall.State.Connected &&
                callState.value != LiveCall.State.Reconnecting ->
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(listOf(Color(0xFF3A2E27), Color(0xFF14110F)))
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The host avatar is looked up by live.host_id in the users map, so it may
                    // receive null until that user is loaded.
                    Avatar(users.value[live.host_id], 96.dp, true)
                    Spacer(Modifier.height(16.dp))
                    CircularProgressIndicator(
                        Modifier.size(22.dp),
                        color = Color.White.copy(0.8f), strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        t("מתחברת לווידאו…", "Connecting video…"),
                        color = Color.White.copy(0.75f), style = Type.label,
                    )
                }
            }

        else -> {
            // The stage gets a top inset of statusTop + 64.dp so tiles clear the top bar. Picking
            // a main tile replaces mainId; resizing the self view updates selfSize and stores the
            // enum name under "live_self_size".
            CallStage(
                call,
                people.value,
                users.value,
                mainId.value,
                { mainId.value = it },
                selfSize.value,
                { s ->
                    selfSize.value = s
                    // apply() queues the preference write instead of blocking the tap; the stored
                    // value is the enum constant's name.
                    context.uiPrefs().edit().putString("live_self_size", s.name).apply()
                },
                Modifier.fillMaxSize(),
                statusTop + 64.dp,
                0.dp,
            )
        }
    }

    // Degradados arriba y abajo sobre el video.

    Box(
        Modifier
            .fillMaxWidth()
            .height(statusTop + 90.dp)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color.Black.copy(alpha = 0.45f), Color.Transparent,
                    )
                )
            )
    )


    // Anchored to the bottom and 220.dp tall so the chat bubble, recipe strip and dock stay
    // readable over bright video.
    Box(
        Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .height(220.dp)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color.Transparent, Color.Black.copy(alpha = 0.50f),
                    )
                )
            )
    )

    // barra superior: volver, título y estado, acciones del anfitrión

    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back only pops the navigation stack. Unlike hang-up, it does not call call.leave here.
        Box(
            Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(glass)
                .border(1.dp, glassLine, CircleShape)
                .clickable { nav.popBackStack() },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.AutoMirrored.Outlined.ArrowBack, t("חזרה", "Back"),
                Modifier.size(20.dp), tint = Color.White,
            )
        }

        Spacer(Modifier.width(8.dp))

        // weight(1f, fill = false) together with the weighted spacer below splits the leftover
        // width in half. The title pill can grow to at most that half, for example 150.dp out of
        // 300.dp left, and shrinks to its content when shorter.
        Column(
            Modifier
                .weight(1f, fill = false)
                .clip(RoundedCornerShape(21.dp))
                .background(glass)
                .border(1.dp, glassLine, RoundedCornerShape(21.dp))
                .padding(horizontal = 14.dp, vertical = 6.dp)
        ) {
            Text(
                live.title,
                color = Color.White,
                style = Type.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
            )

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The pulsing dot is shown only while the session is live.
                if (live.state == "live") { LiveDot(); Spacer(Modifier.width(5.dp)) }

                // Keeps calls that are "ringing", whose callee has no participant row with left_at
                // still null, and whose rang_at is less than 45 000 ms before now. For example,
                // with now = 100 000, a ring at 70 000 (30 000 ms ago) is kept, while one at 50
                // 000 (50 000 ms ago) is dropped. A missing or unparsable rang_at yields null and
                // is excluded. Expiry only shows up when the caller recomposes with a newer now.
                val ringing = live.calls.filter {
                    // solo timbres recientes (45 s) de quien todavía no entró
                    it.state == "ringing" && live.participants.none { p -> p.user_id == it.user_id && p.left_at == null } &&
                            it.rang_at?.let { r -> runCatching { now - Instant.parse(r).toEpochMilli() < 45_000L }.getOrNull() } == true
                }

                // Ringing takes precedence over the live status and turns the line green. Callees
                // missing from the users map are dropped from the names, so an empty lookup still
                // shows "Calling …".
                Text(
                    when {
                        ringing.isNotEmpty() -> t(
                            "מצלצל ל",
                            "Calling ",
                        ) + ringing.mapNotNull { users.value[it.user_id]?.display_name }
                            .joinToString(", ") + "…"

                        // The count after LIVE is the number of participants whose left_at is
                        // null, that is, those still present.
                        live.state == "live" -> t(
                            "בלייב",
                            "LIVE",
                        ) + " · " + live.participants.count { it.left_at == null }

                        live.state == "scheduled" -> t(
                            "מתוכנן",
                            "Scheduled",
                        )

                        else -> t(
                            "הסתיים",
                            "Ended",
                        )
                    },
                    color = if (ringing.isNotEmpty()) Color(0xFFB9F0C8)
                    else Color.White.copy(alpha = 0.75f), style = Type.label,
                    maxLines = 1,
                )
            }
        }

        Spacer(Modifier.weight(1f))

        // The hands-free toggle appears under the same conditions as the hands-free panel below:
        // session live and version loaded.
        if (live.state == "live" && version.value != null) {
            Box(
                Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(
                        if (liveVoice.value) Color(0xFFE8B79C).copy(
                            alpha = 0.9f
                        ) else glass
                    )
                    .border(1.dp, glassLine, CircleShape)
                    .clickable {
                        // The value is flipped first, so the preference receives the new state
                        // rather than the old one.
                        liveVoice.value = !liveVoice.value
                        context.uiPrefs().edit()
                            .putBoolean("live_hands_free", liveVoice.value).apply()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (liveVoice.value) Icons.Outlined.Mic else Icons.Outlined.MicOff,
                    t("ידיים חופשיות", "Hands-free"), Modifier.size(19.dp),
                    tint = if (liveVoice.value) Color(0xFF1B1714) else Color.White,
                )
            }
            Spacer(Modifier.width(8.dp))
        }

        // The green call button is for the host during a live session; it only raises the flag
        // that opens the call sheet.
        if (host && live.state == "live") {
            Box(
                Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF34A853))
                    .clickable { callSheet.value = true },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.Call, t("להתקשר", "Call"),
                    Modifier.size(19.dp), tint = Color.White,
                )
            }
            Spacer(Modifier.width(8.dp))
        }

        // The host sees End both before and during the session, so a scheduled session can be
        // ended without starting it.
        if (host && live.state != "ended") {
            Text(
                t("סיום", "End"),
                Modifier
                    .clip(RoundedCornerShape(21.dp))
                    .background(Color(0xFFE5483D))
                    .clickable { scope.launch { endLive(repo, id) } }
                    .padding(horizontal = 16.dp, vertical = 11.dp),
                color = Color.White,
                style = Type.bodySmall.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }

    // Drawn over the still-visible stage because the branch above keeps CallStage for
    // Reconnecting.
    if (callState.value == LiveCall.State.Reconnecting)
        Text(
            t(
                "מתחברת מחדש…",
                "Reconnecting…",
            ), Modifier
                .align(Alignment.Center)
                .clip(RoundedCornerShape(50))
                .background(Color.Black.copy(alpha = 0.55f))
                .padding(horizontal = 12.dp, vertical = 6.dp), color = Color.White,
            style = Type.label,
        )


    // ── Abajo: el mensaje flotante del chat, manos libres, la tarjeta de la
    //    receta o del paso actual, y el dock.
    Column(
        Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(bottom = 10.dp), horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Read into a local because a MutableState property cannot be smart-cast. The null check
        // and later uses then see the same message.
        val shownMsg = floating.value
        if (shownMsg != null) {
            // Tapping opens the chat, clears the unread count and dismisses the bubble, the same
            // three steps the chat dock button performs.
            Row(
                Modifier
                    .padding(horizontal = 14.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(glass)
                    .border(1.dp, glassLine, RoundedCornerShape(18.dp))
                    .clickable { chatOpen.value = true; unread.intValue = 0; floating.value = null }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Avatar(users.value[shownMsg.author_id], 24.dp); Spacer(
                Modifier.width(8.dp)
            )
                // Photo messages show a fixed label; other messages show their text, or nothing
                // when the text is null.
                Text(
                    if (shownMsg.kind == "photo") t(
                        "שלחה תמונה",
                        "sent a photo",
                    ) else shownMsg.text ?: "",
                    color = Color.White, style = Type.bodySmall, maxLines = 2,
                )
            }
            Spacer(Modifier.height(8.dp))
        }

        // manos libres: solo en vivo y con la versión cargada
        if (liveVoice.value && live.state == "live" && version.value != null)
            // The !! relies on the version null check in the condition just above.
            LiveHandsFree(
                id, live, version.value!!, host,
                me.value?.id,
            )

        // The full recipe card takes precedence over the one-line step strip. Its height is capped
        // from ms, and closing it goes through setRecipeOpen with open set to false.
        if (showRecipe)
            LiveRecipeCard(
                id, live, version.value!!, host,
                me.value?.id, now, ms * 0.58f,
            ) { setRecipeOpen(context, recipeOpen, false) }
        else if (hasSteps && live.state != "ended") {
            // Relies on hasSteps meaning at least one step: with zero steps, coerceIn(0, -1) would
            // throw.
            val total = version.value!!.steps.size
            // Clamps the server's step index into range. With 5 steps, a current_step of 7 becomes
            // 4 and -1 becomes 0.
            val curIdx = live.current_step.coerceIn(0, total - 1)

            Row(
                Modifier
                    .padding(horizontal = 14.dp, vertical = 4.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(glass)
                    .border(1.dp, glassLine, RoundedCornerShape(22.dp))
                    .clickable { setRecipeOpen(context, recipeOpen, true) }
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(palette.accent), contentAlignment = Alignment.Center
                ) {
                    // Indices are zero-based, so the badge adds one; index 0 shows "1".
                    Text(
                        "${curIdx + 1}",
                        color = Color.White,
                        style = Type.label,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // Uses weight(1f, fill = false) and maxLines = 1 so long step text is cut off
                // before the arrow icon instead of pushing it off screen.
                Text(
                    version.value!!.steps[curIdx].text,
                    Modifier.weight(1f, fill = false),
                    color = Color.White,
                    style = Type.bodySmall,
                    maxLines = 1,
                )
                Spacer(Modifier.width(8.dp))
                Icon(
                    Icons.Outlined.KeyboardArrowUp,
                    t(
                        "לפתוח את המתכון",
                        "Open the recipe",
                    ),
                    Modifier.size(20.dp), tint = Color.White,
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        // ── Dock: micrófono, cámara, chat, receta y colgar.
        Row(
            Modifier
                .clip(RoundedCornerShape(34.dp))
                .background(glass)
                .border(1.dp, glassLine, RoundedCornerShape(34.dp))
                .padding(horizontal = 10.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Mic, camera and camera-flip controls exist only while the session is live. The chat
            // and hang-up buttons are always shown, and the recipe button follows the step-strip
            // condition.
            if (live.state == "live") {
                DockButton(
                    if (micOn.value) Icons.Outlined.Mic else Icons.Outlined.MicOff,
                    t("מיקרופון", "Microphone"),
                    off = !micOn.value,
                ) { call.toggleMic() }

                DockButton(
                    if (camOn.value) Icons.Outlined.Videocam else Icons.Outlined.VideocamOff,
                    t("מצלמה", "Camera"),
                    off = !camOn.value,
                ) { call.toggleCam() }

                DockButton(
                    Icons.Outlined.Cameraswitch,
                    t(
                        "החלפת מצלמה",
                        "Switch camera",
                    )
                ) { call.flip() }
            }

            // The badge shows the unread count that the chat handlers reset to zero.
            DockButton(
                Icons.Outlined.ChatBubbleOutline,
                t(
                    "צ'אט",
                    "Chat",
                ), badge = unread.intValue
            ) {
                chatOpen.value = true; unread.intValue = 0; floating.value = null
            }

            // Same condition as the step strip: steps exist and the session has not ended.
            if (hasSteps && live.state != "ended")
                DockButton(
                    Icons.AutoMirrored.Outlined.MenuBook, t("מתכון", "Recipe"),
                    active = recipeOpen.value,
                ) { setRecipeOpen(context, recipeOpen, !recipeOpen.value) }

            DockButton(
                Icons.Outlined.CallEnd, t(
                    "ניתוק",
                    "Hang up",
                ), danger = true
            ) {
                // The host of a live session only raises a confirmation flag. Everyone else, or
                // the host when the session is not live, leaves the call first and then pops the
                // screen.
                if (host && live.state == "live") hangUpAsk.value = true
                else {
                    call.leave(); nav.popBackStack()
                }
            }
        }
    }
}
