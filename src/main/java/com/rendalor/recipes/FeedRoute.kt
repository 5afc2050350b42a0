package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.ComposeScreen
import com.rendalor.recipes.ui.screens.StoryComposeScreen

@Composable
fun FeedRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // "kind" is required: a missing bundle or value throws instead of defaulting.
    val kind = entry.arguments!!.getString("kind")!!
    // Missing and empty "recipe" both become null.
    val recipe = entry.arguments?.getString("recipe")?.takeIf { it.isNotEmpty() }
    // Only "story" goes to StoryComposeScreen; every other kind is passed on to ComposeScreen.
    if (kind == "story") {
        StoryComposeScreen(recipe)
    } else {
        ComposeScreen(kind = kind, recipe = recipe)
    }
}
