/*
 * Opens OriginalScreen for the id argument of the entry, throwing at once when the arguments or
 * the id are absent.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.OriginalScreen

internal object OriginalRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        OriginalScreen(e.arguments!!.getString("id")!!)
    }
}
