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

private class RecipeItemContentAlt(
    private val items: List<Recipe>,
    private val covers: Map<String, String>,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val recipe = items[index]
        // The click lambda captures this row's recipe, so each row navigates to its own recipe
        // route.
        RecipeRow(recipe, covers) { nav.navigate(Routes.recipe(recipe.id)) }
        // A divider follows every row, including the last, inset 20.dp on left and right.
        Hairline(Modifier.padding(horizontal = 20.dp))
    }
}
