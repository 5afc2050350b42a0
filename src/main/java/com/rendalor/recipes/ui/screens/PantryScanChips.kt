/*
 * Shows each scanned ingredient in the shared snapshot list as a selected olive chip; a tap
 * removes that ingredient from the list, which drops its chip on recomposition.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.theme.Palette

internal class PantryScanChips(
    private val items: SnapshotStateList<String>,
    private val palette: Palette,
) {
    // Removable chip for each scanned ingredient; tapping it removes the ingredient.
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // remove deletes only the first equal entry, so duplicate ingredients disappear one per
        // tap.
        items.forEach { ingredient ->
            Chip(label = "$ingredient  ×", selected = true, color = palette.olive, onClick = {
                items.remove(
                    ingredient
                )
            })
        }
    }
}
