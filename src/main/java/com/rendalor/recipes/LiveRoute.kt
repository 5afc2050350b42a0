/*
 * Opens LiveScreen for the entry's id argument, throwing if either the arguments or the id is
 * missing.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.LiveScreen

internal object LiveRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        LiveScreen(e.arguments!!.getString("id")!!)
    }
}
