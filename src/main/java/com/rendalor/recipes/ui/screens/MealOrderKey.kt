/*
 * Sort key for plan and entry pairs: the entry meal's index in MEAL_ORDER, or -1 if absent.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Plan
import com.rendalor.recipes.data.PlanEntry

internal val MealOrderKey: (Pair<Plan, PlanEntry>) -> Comparable<Int> = {
    MEAL_ORDER.indexOf(it.second.meal)
}
