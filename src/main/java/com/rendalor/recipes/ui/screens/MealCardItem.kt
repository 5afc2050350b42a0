/*
 * Renders the meal at a list index as a MealCard whose click opens that meal's screen.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Meal

/** The lazy-list cell for a list card — `items` is captured. */
internal class MealCardItem(
    private val items: List<Meal>,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val r = items[i]
        // Keyed on nav and the meal, so the same click action survives recompositions until either
        // changes.
        MealCard(r, onClick = remember(nav, r) { OpenMealAction(nav, r) })
    }
}
