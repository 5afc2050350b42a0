/*
 * A navigation destination that shows the permissions screen and, when that screen's callback
 * fires, pops itself off the back stack to return to the previous screen.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rendalor.recipes.ui.screens.PermissionsScreen

class MainNavPermissionsDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        PermissionsScreen { nav.popBackStack() }
    }
}
