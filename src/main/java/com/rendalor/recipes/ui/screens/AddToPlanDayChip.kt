/*
 * Draws one day chip inside a lazy list. The chip takes the date at index i from items, labels it
 * with dayLabel for lang, and shows it as selected when it equals dateState. Clicking the chip
 * writes that date into dateState.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.rendalor.recipes.ui.common.Chip

import java.time.LocalDate

// Chip for one selectable day in the add-to-plan sheet.
class AddToPlanDayChip(internal val items: List<LocalDate>, internal val lang: String, internal val dateState: MutableState<LocalDate>) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val value = items.get(i)
        val label = dayLabel(value, lang)
        val selected = value == dateState.value
        // Keying remember on the date keeps one handler per date across recompositions, and a new
        // handler is made only when the date at this index changes.
        val onClick = remember(value) { AddToPlanSelectDay(value, dateState) }
        Chip(label, selected, onClick = onClick)
    }
}
