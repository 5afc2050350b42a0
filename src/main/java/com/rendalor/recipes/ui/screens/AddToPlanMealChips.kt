/*
 * Draws one chip per fixed meal slot inside a flow row, labelled by mealName for lang. A chip
 * shows as selected when mealState holds that slot's string, and clicking it writes that string
 * into mealState.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.rendalor.recipes.ui.common.Chip

// One chip per meal slot; clicking a chip selects that meal.
internal class AddToPlanMealChips(internal val lang: String, internal val mealState: MutableState<String>) {
    @Composable
    fun invoke(flowRow: FlowRowScope) {
        // Chips appear in this list's order, and a chip shows as selected only if mealState holds
        // exactly one of these strings.
        for (meal in listOf("breakfast", "lunch", "dinner", "fri_night", "shabbat_day", "seuda_shlishit")) {
            val label = mealName(meal, lang)
            val selected = mealState.value == meal
            // remember keyed by meal keeps the same click lambda for each slot across
            // recompositions.
            val onClick = remember(meal) { { mealState.value = meal } }
            Chip(label, selected, onClick = onClick)
        }
    }
}
