/*
 * Draws one date chip for a lazy list: it takes the date at the given index and labels it with
 * dayLabel. The chip is selected when that date equals the shared start state, and a click writes
 * the date into start.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.rendalor.recipes.ui.common.Chip
import java.time.LocalDate

class SmartPlanDayChip(
    private val items: List<LocalDate>,
    private val lang: String,
    private val start: MutableState<LocalDate>
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items, or this throws.
        val d = items[index]
        val startState = start
        // The click handler is kept across recompositions as long as the day stays the same
        val onDayClick: () -> Unit = remember(d) { { startState.value = d } }
        // Selection compares date values, so if items holds the same date twice, both chips show
        // as selected.
        Chip(
            label = dayLabel(d, lang),
            selected = d == startState.value,
            onClick = onDayClick
        )
    }
}
