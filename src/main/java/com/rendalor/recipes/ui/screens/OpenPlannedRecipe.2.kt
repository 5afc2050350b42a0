package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.PlanEntry
import com.rendalor.recipes.data.Recipe

private class OpenPlannedRecipe(
    private val recipe: Recipe?,
    private val nav: NavHostController,
    private val entry: PlanEntry,
) : () -> Unit {
    /**
     * Does nothing when recipe is null. The version and servings come from the plan entry, not
     * from the recipe.
     */
    override fun invoke() {
        recipe?.let { r -> nav.navigate(Routes.plannedRecipe(r.id, entry.version_id, entry.servings)) }
    }
}
