/*
 * Navigation destination that shows SmartPlanScreen and reads neither its animation scope nor its
 * back-stack entry.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.SmartPlanScreen

@Composable
fun SmartPlanRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    SmartPlanScreen()
}
