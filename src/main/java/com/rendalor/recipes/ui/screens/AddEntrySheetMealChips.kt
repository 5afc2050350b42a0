/*
 * Renders one chip per MEAL_ORDER key inside a flow row, each labelled by mealName for lang, with
 * meal holding the current choice.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.rendalor.recipes.ui.common.Chip

internal class AddEntrySheetMealChips(
    val lang: String,
    val meal: MutableState<String>,
) {
    @Composable
    fun FlowRowScope.Content() {
        // A chip shows as selected when its key equals meal.value, and tapping it writes that key
        // back.
        for (key in MEAL_ORDER) {
            Chip(
                label = mealName(key, lang),
                selected = meal.value == key,
                onClick = { meal.value = key },
            )
        }
    }
}
