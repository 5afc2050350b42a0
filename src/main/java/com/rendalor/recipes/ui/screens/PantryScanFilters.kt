/*
 * Draws scan filter chips: three kosher categories that share one nullable string state, then a
 * 30-minute toggle on a boolean state. Both states come from the caller, so taps write straight
 * into them.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.t

internal class PantryScanFilters(
    private val kosher: MutableState<String?>,
    private val quick: MutableState<Boolean>,
) {
    /**
     * Only the key is stored, so tapping Dairy while Meat is active gives "dairy", and tapping
     * Dairy again gives null.
     */
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Kosher category chips toggle: selecting the active one clears the filter.
        listOf(
            "meat" to t(
                he = "בשרי",
                en = "Meat",
            ),
            "dairy" to t(
                he = "חלבי",
                en = "Dairy",
            ),
            "pareve" to t(
                he = "פרווה",
                en = "Pareve",
            ),
        ).forEach { (key, label) ->
            Chip(label, kosher.value == key, onClick = {
                kosher.value = if (kosher.value == key) null else key
            })
        }
        // Each tap flips quick, independent of the kosher choice.
        Chip(
            t(
                he = "עד 30 דק'",
                en = "≤ 30 min",
            ), quick.value, onClick = { quick.value = !quick.value }
        )
    }
}
