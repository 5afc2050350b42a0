/*
 * Connects a recipe page to the global Chef and draws a tappable status row for it. A CookingHooks
 * bundle is attached while the page is composed. Its lambdas read rememberUpdatedState holders, so
 * the Chef reaches the newest page number, navigation and timer callbacks without a re-attach.
 * Page moves after the first are forwarded to Chef.pageChanged. The rest collects Chef's mode,
 * session, error and wake-listening flows and maps them to a dot colour, a pulse, a status line
 * and an optional transcript line. When mode is Off the hooks stay attached, but nothing is drawn.
 */
package com.rendalor.recipes.voice

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The recipe-page side of the AI chef: feeds the chef what's on screen, routes its tools into the
 * page (jump to step, start a timer, check an ingredient) and draws the compact status pill. Tapping
 * the pill wakes the chef or lets it sleep. Renders nothing when the chef is off.
 */
@Composable
fun CookingVoice(
    recipeId: String,
    v: Version,
    page: Int,
    readLang: String,
    checked: SnapshotStateList<String>,
    lineText: (si: Int, ii: Int) -> String,
    goTo: (Int) -> Unit,
    startTimer: (seconds: Int, label: String) -> Unit,
) {
    val p = LocalPalette.current
    val ctx = LocalContext.current

    // Keep the attached hooks pointing at the latest callbacks and page.
    val pageRef = rememberUpdatedState(page)
    val lineTextRef = rememberUpdatedState(lineText)
    val goToRef = rememberUpdatedState(goTo)
    val timerRef = rememberUpdatedState(startTimer)
    // Hand this page's hooks to the global Chef while this page is on screen; re-attached when the version changes.
    DisposableEffect(v.id) {
        // The effect is keyed only on v.id, so recipeId, readLang and checked are captured once
        // per version id; a change to those alone does not reach the Chef until v.id changes.
        val cooking = CookingHooks(
            recipeId = recipeId,
            version = v,
            readLang = readLang,
            getPage = { pageRef.value },
            goToPage = { goToRef.value(it) },
            startTimer = { sec, label -> timerRef.value(sec, label) },
            checked = checked,
            lineText = { si, i -> lineTextRef.value(si, i) },
        )
        Chef.attachCooking(cooking)
        // The same instance that was attached is handed back, both when the page leaves
        // composition and before the re-attach for a new v.id.
        onDispose { Chef.detachCooking(cooking) }
    }

    // Tell the chef when the page changes (skipping the first composition).
    val first = remember { BooleanArray(1) { true } }
    // LaunchedEffect also runs on the first composition, so the remembered flag absorbs that run.
    // Opening on page 3 sends nothing, and moving to page 4 then calls pageChanged(4).
    LaunchedEffect(page) {
        if (first[0]) first[0] = false else Chef.pageChanged(page)
    }

    val mode by Chef.mode.collectAsState()
    // The effects above are declared before this return, so hook attachment and page tracking keep
    // working while the chef is off.
    if (mode == Chef.Mode.Off) return

    val session by Chef.session.collectAsState()
    val lastError by Chef.lastError.collectAsState()
    val listening by Chef.wakeListening.collectAsState()
    val emptyText = remember { MutableStateFlow("") }
    // These fallback flows are remembered so that the same instances are collected across
    // recompositions while there is no session. State then reads Closed and both texts read empty.
    val closed = remember { MutableStateFlow(GeminiLive.State.Closed) }
    // When the session changes, collectAsState switches to the new session's flow.
    val state by (session?.state ?: closed).collectAsState()
    val said by (session?.said ?: emptyText).collectAsState()
    val heard by (session?.heard ?: emptyText).collectAsState()
    val awake = mode == Chef.Mode.Awake

    // The scale goes from 1 to 1.35 over 700 ms and back in reverse, so one full beat takes 1.4 s.
    // It is applied only while awake.
    val pulse = rememberInfiniteTransition(label = "voice")
        .animateFloat(
            initialValue = 1f, targetValue = 1.35f,
            animationSpec = infiniteRepeatable(
                tween(700),
                repeatMode = RepeatMode.Reverse,
            ), label = "s"
        )

    // Branches are checked in order. Awake and speaking gives the accent colour, any other awake
    // state gives the fixed green, and asleep with wake listening gives olive.
    val dot = when {
        awake && state == GeminiLive.State.Speaking -> p.accent
        awake -> Color(0xFF3E9A5B)
        listening -> p.olive
        else -> p.stone
    }

    // One control: asleep → tap to wake; awake → tap to let it sleep again.
    val toggle = remember(awake) { { if (awake) Chef.sleep() else Chef.wake() } }
    // The row is clipped before background and clickable, so the tap area is rounded. The padding
    // after clickable lies inside the tap area, and the first padding lies outside it.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(16.dp)).background(p.paperDeep)
            .clickable { toggle() }.padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 22 dp halo at 35% alpha can scale to about 29.7 dp. Scale does not change layout
        // size, so it draws slightly past this 28 dp box around the solid 12 dp dot.
        Box(Modifier.size(28.dp), contentAlignment = Alignment.Center) {
            Box(
                Modifier.size(22.dp).scale(if (awake) pulse.value else 1f).alpha(0.35f)
                    .clip(CircleShape).background(dot)
            )
            Box(Modifier.size(12.dp).clip(CircleShape).background(dot))
        }
        Spacer(Modifier.width(12.dp))
        // The weight gives the text every width the actions leave, which keeps the actions at the
        // end.
        Column(Modifier.weight(1f)) {
            Text(
                when {
                    // Awake states come first, so lastError shows only while asleep. Awake and
                    // Connecting shows the waking text even when an error is set.
                    awake && state == GeminiLive.State.Connecting -> t("מעיר את השף…", "Waking the chef…")
                    awake && state == GeminiLive.State.Speaking -> t("השף מדבר", "The chef is talking")
                    awake -> t("השף מקשיב · \"סטופ שף\" להרדים", "The chef is listening · \"stop chef\" to sleep")
                    lastError != null -> t("השף לא התחבר · לחיצה כדי לנסות שוב", "The chef didn't connect · tap to try again")
                    listening -> t("השף ישן ומקשיב ל\"הי שף\" · לחיצה כדי להעיר", "The chef is asleep, listening for \"hey chef\" · tap to wake")
                    else -> t("השף ישן · לחיצה כדי להעיר", "The chef is asleep · tap to wake")
                },
                color = p.inkSoft, maxLines = 2, style = Type.label
            )
            // Show what was said (the spoken reply while it speaks, else what it heard you say).
            (when {
                // The reply shows only during Speaking; otherwise the heard text shows in quotes.
                // If both are blank, the result is null and no second Text is drawn.
                awake && said.isNotBlank() && state == GeminiLive.State.Speaking -> said
                awake && heard.isNotBlank() -> "“$heard”"
                else -> null
            })?.let { Text(it, color = p.ink, maxLines = 2, style = Type.bodySmall) }
        }
        // Sleep appears only while awake; Off is always offered while the row is shown.
        if (awake) TextAction(t("להרדים", "Sleep")) { Chef.sleep() }
        TextAction(t("כיבוי", "Off")) { Chef.turnOff(ctx) }
    }
}
