/*
 * Shows one padded line of soft-coloured text inside a lazy list when no shared lists exist, with
 * the colour taken from the palette given at construction.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

/** Note for the case where no shared lists exist. */
internal class ListsViewEmptyNote(
    private val palette: Palette,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Both the Hebrew and English wordings go to t, and its result is the displayed text; the
        // 20 dp padding applies on every side.
        Text(
            text = t("אין רשימות משותפות כרגע.", "No shared lists right now."),
            style = Type.bodySmall,
            color = palette.inkSoft,
            modifier = Modifier.padding(20.dp),
        )
    }
}
