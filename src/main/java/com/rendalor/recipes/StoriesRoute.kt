/*
 * Opens StoriesScreen for the entry's id argument, and throws when the entry carries no arguments
 * or no id.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.StoriesScreen

internal object StoriesRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        StoriesScreen(e.arguments!!.getString("id")!!)
    }
}
