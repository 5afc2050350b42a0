/*
 * Shows SearchScreen with an optional author taken from the back-stack arguments.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.SearchScreen

@Composable
fun SearchRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val args = entry.arguments
    // Missing arguments, a missing author and an empty author all become null instead of throwing.
    SearchScreen(author = args?.getString("author")?.takeIf { it.isNotEmpty() })
}
