/*
 * Shows the saved screen for this destination without reading any argument from the back-stack
 * entry.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.SavedScreen

object SavedRoute {
  @Composable
  public fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
    SavedScreen()
  }
}
