/*
 * Renders the recipe row at a list index, using the shared cover map, and navigates to that
 * recipe's route when the row is clicked.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe

private class NestedRecipeItemContent(
    private val items: List<Recipe>,
    private val covers: Map<String, String>,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val recipe = items[index]
        // The click lambda captures this recipe, so each row navigates by its own id.
        RecipeRow(recipe, covers) { nav.navigate(Routes.recipe(recipe.id)) }
    }
}
