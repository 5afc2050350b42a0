/*
 * Renders one saved recipe cell in a lazy grid by index, with a click that navigates to that
 * recipe.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Recipe

internal class SavedRecipeGridItem(
    private val items: List<Recipe>,
    private val covers: Map<String, String>,
    private val nav: NavHostController,
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val recipe = items[index]
        // Keyed on nav and recipe, so the same handler survives recompositions until either one
        // changes.
        val onClick = remember(nav, recipe) { SavedRecipeClick(nav, recipe) }
        RecipeGridItem(recipe, covers, onClick)
    }
}
