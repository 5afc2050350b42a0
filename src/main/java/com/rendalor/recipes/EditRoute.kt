/*
 * Opens the recipe editor for the required id in the back-stack entry.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.EditorScreen

object EditRoute {
  @Composable
  public fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
    val arguments = it.arguments!!
    // Throws if the entry has no arguments or no id.
    val recipeId = arguments.getString("id")!!
    EditorScreen(recipeId)
  }
}
