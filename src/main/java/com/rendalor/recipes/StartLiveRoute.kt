/*
 * Opens StartLiveScreen with the entry's recipe argument, or with null when there are no
 * arguments, no recipe or an empty string.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.StartLiveScreen

internal object StartLiveRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        StartLiveScreen(e.arguments?.getString("recipe")?.takeIf { it.isNotEmpty() })
    }
}
