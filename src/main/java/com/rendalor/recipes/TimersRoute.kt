/*
 * Shows the timers screen for this destination without reading any argument from the back-stack
 * entry.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.TimersScreen

object TimersRoute {
  @Composable
  public fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
    TimersScreen()
  }
}
