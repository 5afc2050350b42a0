/*
 * Draws one recipe row of a lazy list and navigates to that recipe's route when the row is
 * clicked.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe

@Composable
internal fun LazyItemScope.MeRecipeItem(
    index: Int,
    items: List<Recipe>,
    covers: Map<String, String>,
    nav: NavHostController
) {
  // index must be within items, or this throws.
  val recipe = items[index]
  RecipeRow(recipe, covers) { nav.navigate(Routes.recipe(recipe.id)) }
}
