/*
 * Renders one grid cell by index: invoke takes the recipe at that position and passes it, with the
 * shared covers map, to RecipeGridItem.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe

// Grid cell of the category screen; tapping a recipe opens its detail route.
class CategoryGridItemContent(items: List<Recipe>, covers: Map<String, String>, nav: NavHostController) {
   private final val covers: Map<String, String>
   private final val items: List<Recipe>
   private final val nav: NavHostController

   init {
      this.items = items;
      this.covers = covers;
      this.nav = nav;
   }

   @Composable
   public operator fun invoke(scope: LazyGridItemScope, index: Int) {
      val recipe: Recipe = this.items.get(index);
      // The click lambda captures this recipe, so a tap navigates to the route that Routes.recipe
      // builds from its id.
      RecipeGridItem(
         recipe,
         this.covers,
         { this.nav.navigate(Routes.recipe(recipe.id)) }
      );
   }
}
