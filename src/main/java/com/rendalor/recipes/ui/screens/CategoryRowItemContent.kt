/*
 * Renders one list row by index: invoke takes the recipe at that position and draws RecipeRow with
 * the shared covers map, then a Hairline below it.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.Hairline

// List row of the category screen followed by a divider; tapping a recipe opens its detail route.
class CategoryRowItemContent(items: List<Recipe>, covers: Map<String, String>, nav: NavHostController) {
   private final val covers: Map<String, String>
   private final val items: List<Recipe>
   private final val nav: NavHostController

   init {
      this.items = items;
      this.covers = covers;
      this.nav = nav;
   }

   @Composable
   public operator fun invoke(scope: LazyItemScope, index: Int) {
      val recipe: Recipe = this.items.get(index);
      // The click lambda captures the recipe itself and navigates to the route that Routes.recipe
      // builds from its id.
      RecipeRow(
         recipe,
         this.covers,
         { this.nav.navigate(Routes.recipe(recipe.id)) }
      );
      // The divider is inset 20 dp at start and end and follows every row, including the last.
      Hairline(Modifier.padding(horizontal = 20.dp));
   }
}
