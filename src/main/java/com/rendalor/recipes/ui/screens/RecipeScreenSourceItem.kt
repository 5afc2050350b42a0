/*
 * Lazy-list item that shows a single source line. The line is a prefix, built by t from a Hebrew
 * and an English wording, followed by the version's source string, drawn in the palette's inkSoft
 * colour with the Type.label style.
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

// Shows the version's source line.
internal class RecipeScreenSourceItem(private val source: String, private val palette: Palette) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        val text = t("מקור: ", "Source: ") + source
        // The row has 24dp of padding on each side and 16dp above and below. The source string is
        // appended as it is, so an empty source leaves only the prefix.
        val modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)
        Text(text, modifier, palette.inkSoft, style = Type.label)
    }
}
