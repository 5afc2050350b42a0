/*
 * Shows five meal-title chips in a flow row, bound to a shared title state that holds the selected
 * label.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.tr

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.LanguageChips(lang: String, title: MutableState<String>) {
    val chips = listOf(
        tr(lang, "ארוחת בוקר", "Breakfast"),
        tr(lang, "ארוחת צהריים", "Lunch"),
        tr(lang, "ארוחת ערב", "Dinner"),
        tr(lang, "סעודת שבת", "Shabbos meal"),
        tr(lang, "סעודת יום טוב", "Yom Tov meal"),
    )
    // A chip counts as selected only when the stored string equals its label exactly, and tapping
    // a chip writes that label into the state.
    chips.forEach { c -> Chip(c, title.value == c) { title.value = c } }
}
