/*
 * Renders one lazy-list row for the match JSON object at index. It finds the stored recipe by
 * recipe_id and takes its localized title, or else the match's title. It then hands MatchRow a
 * remembered action that opens the recipe.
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

class PantryCanMakeItem(
    private val items: List<JsonObject>,
    private val nav: NavHostController,
    private val recipesState: State<Map<String, Recipe>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val match = items[index]
        val recipe = recipesState.value[str(match, "recipe_id")]
        val current = recipe?.current
        // Prefer the localized title of the stored recipe, then the title from the match
        val title = if (current != null) titleFor(current, LocalLang.current) else null
        // Falls back to an empty string when neither title exists.
        val name = title ?: str(match, "title") ?: ""
        val onOpen = remember(nav, match) { OpenPantryRecipe(nav, match) }
        // Passes null for the missing-ingredients text, unlike the almost-matching rows.
        MatchRow(match, name, null, onOpen)
    }
}
