package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.PlanEntry
import com.rendalor.recipes.data.Recipe

internal class OpenPlannedRecipe(
    private val recipe: Recipe?,
    private val nav: NavHostController,
    private val entry: PlanEntry,
) : () -> Unit {

    override fun invoke() {
        // Does nothing when the recipe is null; the route carries the entry's version and
        // servings, which come from the plan entry, not from the recipe.
        recipe?.let {
            nav.navigate(Routes.plannedRecipe(it.id, entry.version_id, entry.servings))
        }
    }
}
