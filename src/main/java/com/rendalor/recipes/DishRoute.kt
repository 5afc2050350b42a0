/*
 * Navigation destination that ignores its animation scope and back-stack entry and shows
 * DishScreen with no arguments.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.DishScreen

@Composable
fun DishRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    DishScreen()
}
