/*
 * Opens ReelsScreen at the id read from the back-stack entry's arguments.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.ReelsScreen

@Composable
fun ReelsRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Throws if the arguments or the id are missing.
    val id = entry.arguments!!.getString("id")!!
    ReelsScreen(startId = id)
}
