/*
 * Turns a navigation back-stack entry's arguments into the parameters AskScreen needs.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.AskScreen

internal object AskRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // A missing user throws, while an empty recipe and a negative step, such as -1, are both
        // passed on as null.
        AskScreen(
            user = e.arguments!!.getString("user")!!,
            recipe = e.arguments?.getString("recipe")?.takeIf { it.isNotEmpty() },
            step = e.arguments!!.getInt("step").takeIf { it >= 0 },
        )
    }
}
