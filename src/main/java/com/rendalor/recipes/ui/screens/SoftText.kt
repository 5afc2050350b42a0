/*
 * Shows a single text block in the palette's soft ink colour with the body style, spanning the
 * full width with 24 dp horizontal and 4 dp vertical padding.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

@Composable
internal fun SoftText(palette: Palette, text: String) {
    Text(
        text,
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 4.dp),
        color = palette.inkSoft,
        style = Type.body,
    )
}
