/*
 * Shows NotificationsScreen while ignoring both the animation scope and the back-stack entry, so
 * no argument affects it.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.NotificationsScreen

internal object NotificationsRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        NotificationsScreen()
    }
}
