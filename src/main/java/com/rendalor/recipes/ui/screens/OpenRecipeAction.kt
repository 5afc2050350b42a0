/*
 * Wraps navigation to one recipe's screen as a no-argument function, usable directly as a click
 * handler.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe

class OpenRecipeAction(private val nav: NavHostController, private val recipe: Recipe) : () -> Unit {
    override fun invoke() { nav.navigate(Routes.recipe(recipe.id)) }
}
