/*
 * Shows the settings screen for this destination without reading any argument from the back-stack
 * entry.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.SettingsScreen

object SettingsRoute {
  @Composable
  public fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
    SettingsScreen()
  }
}
