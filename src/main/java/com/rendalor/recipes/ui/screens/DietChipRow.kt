/*
 * Renders the diet chips of the recipe form, each tied to one shared state: kosher holds one
 * choice string, fish a boolean, and pesach "yes" or "unknown". Each chip reads its state while
 * composing to show selection. Each click handler reads the state again when clicked before
 * writing, so the remembered lambdas stay correct across changes.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.t

/**
 * The kosher-type chips (meat/dairy/pareve; clicking the selected one resets
 * it to "unknown"), the "contains fish" toggle, and the Kosher for Pesach toggle.
 */
internal class DietChipRow(
    private val kosher: MutableState<String>,
    private val fish: MutableState<Boolean>,
    private val pesach: MutableState<String>,
) {
    @Composable
    fun FlowRowScope.Chips() {
        val kosherChoices = listOf(
            "meat" to t("בשרי", "Meat"),
            "dairy" to t("חלבי", "Dairy"),
            "pareve" to t("פרווה", "Pareve"),
        )
        for ((value, label) in kosherChoices) {
            val isSelected = readKosher(kosher) == value
            // Clicking the kind already chosen writes "unknown". For example, Dairy clicked while
            // kosher is "dairy" clears it, but clicked while it is "meat" switches it to "dairy".
            val onClick = remember(value) {
                { writeKosher(kosher, if (readKosher(kosher) == value) "unknown" else value) }
            }
            Chip(label, selected = isSelected, onClick = onClick)
        }
        // Contains fish is an independent on/off toggle.
        val fishLabel = t("מכיל דגים", "Contains fish")
        val fishSelected = readFish(fish)
        val onFishClick = remember { { writeFish(fish, !readFish(fish)) } }
        Chip(fishLabel, selected = fishSelected, onClick = onFishClick)
        val pesachLabel = t("כשר לפסח", "Kosher for Pesach")
        // Only "yes" shows as selected, so any other stored value leaves the chip off, and a click
        // from that state writes "yes".
        val pesachSelected = readPesach(pesach) == "yes"
        val onPesachClick = remember {
            { writePesach(pesach, if (readPesach(pesach) == "yes") "unknown" else "yes") }
        }
        Chip(pesachLabel, selected = pesachSelected, onClick = onPesachClick)
    }
}
