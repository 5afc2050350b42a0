package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.TimersScreen

object ComposableSingletons_MainActivityKt_29 {
  @Composable
  public fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
    // No route arguments are read, so the entry parameter goes unused.
    TimersScreen()
  }
}
