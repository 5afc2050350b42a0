package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe

// Opens the screen of the given recipe
internal class OpenRecipeActionAlt(
    private val nav: NavHostController,
    private val recipe: Recipe
) : Function0<Unit> {
    override operator fun invoke() {
        // Each call pushes another copy of the recipe screen onto the back stack.
        nav.navigate(Routes.recipe(recipe.id))
    }
}
