package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe

/**
 * A click handler as an object: it opens the detail route for this recipe's id.
 */
private class OpenRecipeActionAlt2(
    private val navController: NavHostController,
    private val recipe: Recipe,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Routes.recipe(recipe.id))
    }
}
