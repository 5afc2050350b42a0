/*
 * Opens the chef screen for an optional recipe id taken from the back-stack entry.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.ChefScreen

object ChefRoute {
  @Composable
  public fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
    // Null arguments or an empty id give null, but an id made only of whitespace still passes
    // through.
    val id = it.arguments?.getString("recipe")?.ifEmpty { null }
    ChefScreen(id)
  }
}
