/*
 * Wraps a navigation controller and a category as a no-argument callback that opens that
 * category's route.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Category

internal class CategoryNavigation(private val nav: NavHostController, private val category: Category) :
    () -> Unit {
  override fun invoke() {
    nav.navigate(Routes.category(category.id))
  }
}
