/*
 * Opens the meal editor with optional meal and recipe ids from the back-stack entry.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.MealEditScreen

object MealEditRoute {
  @Composable
  public fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
    val arguments = it.arguments
    // Null arguments, or an absent or blank value, give null.
    val mealId = arguments?.getString("id")?.takeIf(String::isNotBlank)
    val recipeId = arguments?.getString("recipe")?.takeIf(String::isNotBlank)
    MealEditScreen(mealId, recipeId)
  }
}
