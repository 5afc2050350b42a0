/*
 * Orders plan entries by their meal's index in MEAL_ORDER, so unlisted meals (index -1) sort
 * first.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.PlanEntry

internal class MealOrderComparator : Comparator<PlanEntry> {
    override fun compare(o1: PlanEntry, o2: PlanEntry): Int = compareValues(
        MEAL_ORDER.indexOf(o1.meal), MEAL_ORDER.indexOf(o2.meal),
    )
}
