package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.ChatScreen

object ComposableSingletons_MainActivityKt_20 {
  @Composable
  public fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
    // The user is required, so a missing bundle or key throws. A missing or blank recipe becomes
    // null.
    val arguments = it.arguments!!
    val user = arguments.getString("user")!!
    val recipeArguments = it.arguments!!
    val recipe = recipeArguments.getString("recipe")?.takeIf(String::isNotBlank)
    ChatScreen(user, recipe)
  }
}
