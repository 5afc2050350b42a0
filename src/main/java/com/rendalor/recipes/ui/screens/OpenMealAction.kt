/*
 * A callable object, so it can be passed as a no-argument click handler and remembered per meal.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Meal

/** `nav.navigate("meal/<id>")` — opens the meal's screen. */
internal class OpenMealAction(
    private val nav: NavHostController,
    private val meal: Meal,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("meal/${meal.id}")
    }
}
