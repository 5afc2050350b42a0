package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe

// Opens the recipe screen; does nothing when there is no recipe.
internal fun openRecipeAction(r: Recipe?, nav: NavHostController): () -> Unit = {
    if (r != null) {
        // The null check runs on each tap, so a null recipe gives a no-op.
        nav.navigate(Routes.recipe(r.id))
    }
}
