/*
 * Renders one lazy-list row for the match JSON object at index. It looks up the stored recipe by
 * the match's recipe_id, picks a display name, joins the match's missing array into text, and
 * passes these to MatchRow with a remembered open action.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.LocalLang

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray

class PantryAlmostItem(
    private val items: List<JsonObject>,
    private val nav: NavHostController,
    private val recipesState: State<Map<String, Recipe>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val match = items[index]
        // Reading recipesState.value here makes the row recompose when the recipes map changes.
        val recipe = recipesState.value[str(match, "recipe_id")]
        val current = recipe?.current
        // Prefer the localized title of the stored recipe, then the title from the match
        val title = if (current != null) titleFor(current, LocalLang.current) else null
        // Falls back to an empty string when neither title exists.
        val name = title ?: str(match, "title") ?: ""
        val missing = match["missing"]?.jsonArray
        // Comma-separated list of the ingredients still missing
        val missingText = if (missing == null) {
            null
        } else {
            val transform = remember { JsonPrimitiveContent }
            missing.joinToString(", ", transform = transform)
        }
        // Remembered per nav and match, so the action is rebuilt only when one of them changes.
        val onOpen = remember(nav, match) { OpenListRecipe(nav, match) }
        MatchRow(match, name, missingText, onOpen)
    }
}
