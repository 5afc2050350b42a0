/*
 * Opens the cooking screen from a back-stack entry's recipe id, servings, page and optional
 * version id.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.CookingScreen

object CookRoute {
  @Composable
  public fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
    val arguments = it.arguments!!
    val recipeId = arguments.getString("id")!!
    // getFloat returns 0 for a missing key, so absent servings also end up null; for example, 2.5f
    // becomes 2.5.
    val rawServings = arguments.getFloat("servings").toDouble()
    // A non-positive value means no servings were given
    val servings = if (rawServings > 0.0) rawServings else null
    val page = arguments.getInt("page")
    val versionId = arguments.getString("v")?.takeIf(String::isNotBlank)
    CookingScreen(recipeId, servings, page, versionId)
  }
}
