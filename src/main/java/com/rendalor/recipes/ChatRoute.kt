/*
 * Turns a back-stack entry's arguments into a chat screen for a required user and an optional
 * recipe.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.ChatScreen

object ChatRoute {
  @Composable
  public fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
    val arguments = it.arguments!!
    val user = arguments.getString("user")!!
    // An absent or blank recipe argument becomes null.
    val recipe = arguments.getString("recipe")?.takeIf(String::isNotBlank)
    ChatScreen(user, recipe)
  }
}
