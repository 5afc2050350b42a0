/*
 * Supplies one lazy-list item by index: it draws the recipe at that position as a row that
 * navigates to that recipe's route when clicked.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe

// Item content of LazyListScope.items: a recipe row
internal class RecipeItem(
    private val items: List<Recipe>,
    private val covers: Map<String, String>,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, and scope is not used.
        val recipe = items[index]
        RecipeRow(recipe, covers) { nav.navigate(Routes.recipe(recipe.id)) }
    }
}
