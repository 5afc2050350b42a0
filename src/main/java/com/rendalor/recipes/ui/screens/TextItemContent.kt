/*
 * Draws one plain text entry of a lazy list with SoftText, wrapped in a ContentDir for
 * contentLang.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rendalor.recipes.ui.common.ContentDir
import com.rendalor.recipes.ui.theme.Palette

internal class TextItemContent(
    private val items: List<String>,
    private val contentLang: String,
    private val palette: Palette,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // If i is outside items, this throws.
        val text = items[i]
        ContentDir(contentLang) { SoftText(palette, text) }
    }
}
