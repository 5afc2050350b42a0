/*
 * Supplies one lazy-list item by index: the recipe at that position is drawn as a clickable row
 * that navigates to its route, with a hairline divider beneath it.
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

// Item content of LazyListScope.items: a recipe row followed by a hairline divider
internal class RecipeItemWithDivider(
    private val items: List<Recipe>,
    private val covers: Map<String, String>,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val recipe = items[index]
        RecipeRow(recipe, covers) { nav.navigate(Routes.recipe(recipe.id)) }
        // Drawn after every row, including the last one, and inset 20 dp from each side.
        Hairline(modifier = Modifier.padding(horizontal = 20.dp))
    }
}
