/*
 * Hands the entry's id argument to PlanScreen; both non-null assertions make missing arguments or
 * a missing id throw.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.PlanScreen

internal object PlanRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        PlanScreen(e.arguments!!.getString("id")!!)
    }
}
