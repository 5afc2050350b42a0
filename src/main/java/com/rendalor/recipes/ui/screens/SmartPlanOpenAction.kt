/*
 * A click action for a smart-plan entry that navigates to the recipe route of the entry's
 * recipe_id.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.str
import kotlinx.serialization.json.JsonObject

/**
 * Keeps the entry and the controller, so a row can remember one instance.
 */
internal class SmartPlanOpenAction(
    private val e: JsonObject,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Does nothing when the entry has no recipe_id.
        str(e, "recipe_id")?.let { nav.navigate(Routes.recipe(it)) }
    }
}
