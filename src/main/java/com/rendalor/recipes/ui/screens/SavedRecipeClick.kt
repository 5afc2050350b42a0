/*
 * Click handler that navigates to the detail route built from the captured recipe's id.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe

internal class SavedRecipeClick(
    private val nav: NavHostController,
    private val recipe: Recipe,
) : () -> Unit {
    override fun invoke() = nav.navigate(Routes.recipe(recipe.id))
}
