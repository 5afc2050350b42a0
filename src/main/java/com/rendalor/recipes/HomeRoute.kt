/*
 * Shows HomeTabs for the entry's tab argument, using "library" when the arguments or the tab are
 * missing.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal object HomeRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        HomeTabs(e.arguments?.getString("tab") ?: "library")
    }
}
