/*
 * Reads a required kind and an optional recipe id from the entry's arguments and hands both to
 * ComposeScreen.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.ComposeScreen

@Composable
fun FeedRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Throws if the arguments or the kind are missing.
    val kind = entry.arguments!!.getString("kind")!!
    // An empty recipe string becomes null.
    val recipe = entry.arguments?.getString("recipe")?.takeIf { it.isNotEmpty() }
    // Every kind, "story" included, is passed on to ComposeScreen.
    ComposeScreen(kind = kind, recipeId = recipe)
}
