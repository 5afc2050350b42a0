/*
 * Lists every timer from Graph.timers.all, redrawn when that StateFlow emits and as the now value
 * from rememberNow(1000L) changes, so the countdowns move on. Each row's text and colour are
 * worked out from the same timer and now through timerText and remaining. Cancelling goes through
 * Graph.timers.cancel, and the row disappears when the collected list drops it.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.ui.common.EmptyState
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.StatusLine
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.timerText
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type

/**
 * The cooking timers: each with its recipe and step and its countdown or "Done". Tapping one opens
 * its step in cooking mode (or its recipe); the ✕ before it cancels it.
 */
@Composable
fun TimersScreen() {
    val nav = LocalNav.current
    val palette = LocalPalette.current
    val timers by Graph.timers.all.collectAsState()
    val now = rememberNow(1000L)
    Column(Modifier.fillMaxSize().background(palette.paper)) {
        TopBar(t("טיימרים", "Timers"), onBack = { nav.popBackStack() })
        // The empty state is drawn above the LazyColumn, which is still laid out but has no rows.
        if (timers.isEmpty()) EmptyState(t("אין טיימרים", "No timers"), t("טיימר מתחילים מהשעון שליד שלב במתכון", "Start one from the clock beside a recipe's step"))
        LazyColumn(Modifier.fillMaxSize()) {
            // Keying by id keeps each row bound to its own timer when another one is cancelled out
            // of the middle of the list.
            items(timers, key = { it.id }) { timer ->
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // Timers without a recipeId do nothing on tap. For example, recipeId "r1"
                        // with step 2 opens Routes.cook("r1", servings, 2), while a null step
                        // opens Routes.recipe("r1").
                        timer.recipeId?.let { id -> nav.navigate(if (timer.step != null) Routes.cook(id, timer.servings, timer.step) else Routes.recipe(id)) }
                    }.padding(start = 8.dp, end = 24.dp, top = 12.dp, bottom = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // At the start: the status bubbles float over the end of the first rows.
                    IconAction(Icons.Outlined.Close, t("ביטול", "Cancel")) { Graph.timers.cancel(timer.id) }
                    Column(Modifier.weight(1f)) {
                        SerifText(timer.label, Type.heading, maxLines = 1)
                        // A timer on step 1 of "Shakshuka" reads "Shakshuka · step 1" in English;
                        // with no step only the title shows.
                        StatusLine(timer.recipeTitle + (timer.step?.let { " · " + t("שלב $it", "step $it") } ?: ""))
                    }
                    // An expired timer turns accent as soon as remaining(now) reaches zero, even
                    // before its done flag is set.
                    SerifText(timerText(timer, now), Type.numeral, color = if (timer.done || timer.remaining(now) <= 0) palette.accent else palette.ink)
                }
                Hairline(Modifier.padding(horizontal = 24.dp))
            }
        }
    }
}
