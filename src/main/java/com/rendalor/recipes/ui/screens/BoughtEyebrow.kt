/*
 * Draws the small "Bought" section caption inside a lazy list, in the palette's soft ink colour.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette

internal class BoughtEyebrow(
    private val p: Palette,
) {
    /**
     * As an extension on LazyItemScope it can only be called from a lazy list item; t receives
     * both the Hebrew and English label.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Eyebrow(
            t("נקנה", "Bought"),
            Modifier.padding(start = 20.dp, top = 24.dp, bottom = 4.dp),
            color = p.inkSoft,
        )
    }
}
