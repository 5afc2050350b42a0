/*
 * Navigation destination that shows ImportScreen and reads neither its animation scope nor its
 * back-stack entry.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.ImportScreen

@Composable
fun ImportRoute(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    ImportScreen()
}
