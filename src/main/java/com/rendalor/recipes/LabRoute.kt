/*
 * Navigation destination that shows LabScreen and reads neither its animation scope nor its
 * back-stack entry.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.LabScreen

@Composable
fun LabRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    LabScreen()
}
