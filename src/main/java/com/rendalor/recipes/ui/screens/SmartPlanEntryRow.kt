/*
 * Draws one plan-list row from a JSON entry, reading its fields through str. The left column shows
 * the meal name, falling back to "other", and an optional course. The right side shows a title:
 * first the linked recipe's title from the recipes map, then the entry's own title or free_text.
 * The tap action is kept across recompositions and fires only when recipe_id is present.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

import kotlinx.serialization.json.JsonObject

/** One row of the smart plan list: meal and course on the left, the linked recipe's current
 * title (or the plan entry's own title / free text) on the right. Tapping opens the linked
 * recipe via [SmartPlanOpenAction]; rows without a recipe are not clickable. */
@Composable
fun LazyItemScope.SmartPlanEntryRow(
    i: Int,
    items: List<JsonObject>,
    nav: NavHostController,
    lang: String,
    palette: Palette,
    recipes: State<Map<String, Recipe>>,
) {
    // Indexes directly, so i must lie within items.
    val it = items[i]
    // Keyed on the entry and nav, so the action is rebuilt only when one of them changes.
    val onTap = remember(it, nav) { SmartPlanOpenAction(it, nav) }
    // Without a recipe_id the row ignores taps.
    Row(
        Modifier.fillMaxWidth().clickable(enabled = str(it, "recipe_id") != null) { onTap() }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 110dp width keeps titles aligned across rows.
        Column(Modifier.width(110.dp)) {
            Text(
                mealName(str(it, "meal") ?: "other", lang),
                style = Type.label, color = palette.olive,
            )
            str(it, "course")?.let { Text(it, style = Type.label, color = palette.inkSoft) }
        }
        // If the id is not in the map or no title resolves, this falls back to title, then
        // free_text, then empty text; it uses LocalLang.current, not lang.
        val title = str(it, "recipe_id")
            ?.let { recipes.value[it] }?.current
            ?.let { titleFor(it, LocalLang.current) }
            ?: (str(it, "title") ?: str(it, "free_text") ?: "")
        // weight(1f) lets the title fill the remaining width, cut to two lines.
        SerifText(
            title, style = Type.cardTitle, modifier = Modifier.weight(1f), maxLines = 2,
        )
    }
}
