/*
 * Shows a bottom sheet where the user adjusts a recipe timer's length, chooses whether to be
 * notified, and starts it. Two remembered values, the seconds and the notify flag, are keyed on
 * the request, so opening the sheet for a different request resets both. The step chips and the
 * preset chips all write the same seconds value, and the big clock and the recipe note read it
 * back on each recomposition. Pressing start passes the adjusted seconds and the notify flag, with
 * every other field taken unchanged from the request, to Graph.timers.start, then calls onStarted
 * and onDismiss in that order.
 */
package com.rendalor.recipes.cooking

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rendalor.recipes.Graph
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.screens.clock
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type

@Composable
fun TimerSheet(req: TimerRequest, onDismiss: () -> Unit, onStarted: () -> Unit = {}) {
    val palette = LocalPalette.current
    // Starts at the recipe's duration, but never below 10 seconds.
    var seconds by remember(req) { mutableIntStateOf(req.seconds.coerceAtLeast(10)) }
    // Notification is on by default each time a new request opens the sheet.
    var notify by remember(req) { mutableStateOf(true) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = palette.paper,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .navigationBarsPadding()
                .padding(bottom = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(req.label, color = palette.olive, style = Type.label)
            Spacer(Modifier.height(6.dp))
            // clock is given milliseconds; the Long literal keeps the multiplication out of Int
            // range even for a large req.seconds.
            SerifText(
                clock(seconds * 1000L),
                style = Type.numeral.copy(fontSize = 64.sp, lineHeight = 66.sp),
                color = palette.ink,
                textAlign = TextAlign.Center,
            )
            // This also appears right away when the recipe asks for under 10 seconds, since the
            // floor has already changed the value: req 5 starts at 10, so the note shows 5
            // seconds.
            if (seconds != req.seconds) {
                Text(
                    t("במתכון: ", "In the recipe: ") + clock(req.seconds * 1000L),
                    color = palette.inkSoft, style = Type.label,
                )
            }
            Spacer(Modifier.height(18.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Every step is clamped to 10 through 86,400 seconds. At 30 seconds, −1′ gives
                // −30, which becomes 10. A request above a day is pulled down to 86,400 by the
                // first tap on any step.
                Nudge("−1′", selected = false) { seconds = (seconds - 60).coerceIn(10, 86_400) }
                Nudge("−10″", selected = false) { seconds = (seconds - 10).coerceIn(10, 86_400) }
                Nudge("+10″", selected = false) { seconds = (seconds + 10).coerceIn(10, 86_400) }
                Nudge("+1′", selected = false) { seconds = (seconds + 60).coerceIn(10, 86_400) }
            }
            Spacer(Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each preset sets an exact whole-minute value. A chip is highlighted only on an
                // exact match: 600 seconds highlights 10′, and one +10″ tap clears the highlight.
                for (minutes in listOf(5, 10, 15, 20, 30, 45, 60)) {
                    // The 60-minute preset gets a localized hour label instead of a minute count.
                    val label = if (minutes < 60) "$minutes′" else t("שעה", "1h")
                    Nudge(label, selected = seconds == minutes * 60) {
                        seconds = minutes * 60
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight lets the text column take the leftover width, which pushes the switch
                // to the row's end.
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                    Text(t("התראה כשהטיימר מסתיים", "Notify me when it ends"), style = Type.body)
                    Text(
                        t(
                            "צליל והודעה גם כשהטלפון בכיס",
                            "Sound and a message, even with the phone in your pocket",
                        ),
                        color = palette.inkSoft, style = Type.label,
                    )
                }
                Switch(
                    checked = notify,
                    onCheckedChange = { notify = it },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = palette.paper,
                        checkedTrackColor = palette.accent,
                    ),
                )
            }

            Spacer(Modifier.height(20.dp))
            PrimaryButton(
                t("הפעלת הטיימר", "Start the timer"),
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    Graph.timers.start(
                        label = req.label,
                        seconds = seconds,
                        recipeTitle = req.recipeTitle,
                        recipeId = req.recipeId,
                        step = req.step,
                        servings = req.servings,
                        notify = notify,
                    )
                    onStarted()
                    onDismiss()
                },
            )
        }
    }
}

/**
 * A pill-shaped chip. When selected it is filled with the accent colour and shows the on-accent
 * text colour; otherwise it is transparent with a stone border.
 */
@Composable
private fun Nudge(text: String, selected: Boolean = false, onClick: () -> Unit) {
    val palette = LocalPalette.current
    // A 50 percent corner radius rounds the short sides fully, giving the pill shape.
    val shape = RoundedCornerShape(50)
    Text(
        text,
        modifier = Modifier
            .clip(shape)
            .background(if (selected) palette.accent else Color.Transparent, shape)
            .border(0.8.dp, if (selected) palette.accent else palette.stone, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        color = if (selected) palette.onAccent else palette.ink,
        textAlign = TextAlign.Center,
        style = Type.bodySmall,
    )
}
