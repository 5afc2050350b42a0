/*
 * Navigates the given NavHostController to the recipe route built from a recipe id string.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes

internal class OpenRecipe(
    private val nav: NavHostController,
) : (String) -> Unit {
    override fun invoke(rid: String) {
        nav.navigate(Routes.recipe(rid))
    }
}
