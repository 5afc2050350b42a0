/*
 * Renders a single outlined plus icon tinted with the palette's ink colour, labelled for
 * accessibility by the Hebrew and English pair passed to t.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette

class MoreServingsIcon(private val palette: Palette) {
    @Composable
    fun Content() {
        Icon(
            Icons.Outlined.Add,
            t("יותר מנות", "More servings"),
            tint = palette.ink,
        )
    }
}
