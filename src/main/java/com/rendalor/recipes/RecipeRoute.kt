/*
 * Builds RecipeScreen from the entry's id, version and servings arguments.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.RecipeScreen

internal object RecipeRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // A blank v becomes null, and s counts only above zero, so 2.5f gives 2.5 and 0f gives
        // null.
        RecipeScreen(
            id = e.arguments!!.getString("id")!!,
            version = e.arguments!!.getString("v")?.takeIf { it.isNotBlank() },
            startServings = e.arguments!!.getFloat("s").takeIf { it > 0f }?.toDouble(),
        )
    }
}
