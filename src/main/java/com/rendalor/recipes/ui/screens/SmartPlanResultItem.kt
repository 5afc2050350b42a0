/*
 * Renders the proposal header inside a lazy list item. It shows the title, or empty text when
 * there is none, then a summary only when the proposal has one. Each warning from the shared state
 * follows in the palette's meat colour, and a vertically padded hairline closes the header.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.serialization.json.JsonObject

/**
 * Header of the loaded proposal: title, optional summary and any warnings
 * the service returned, followed by a divider.
 */
internal class SmartPlanResultItem(
    private val pr: JsonObject,
    private val p: Palette,
    private val warnings: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        Spacer(Modifier.height(20.dp))

        SerifText(str(pr, "title") ?: "", Type.title)

        // A missing summary emits no Text at all, so the warnings follow the title directly.
        str(pr, "summary")?.let {
            Text(it, color = p.inkSoft, style = Type.bodySmall)
        }

        // Warnings come from state rather than from pr, so updating that list recomposes this
        // header. An empty list renders nothing.
        warnings.value.forEach { w ->
            Text(w, color = p.meat, style = Type.label)
        }

        Hairline(Modifier.padding(vertical = 8.dp))
    }
}
