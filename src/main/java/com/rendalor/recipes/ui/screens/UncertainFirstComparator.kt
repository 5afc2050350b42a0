/*
 * Orders recipes that have uncertain published entries ahead of the others.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Recipe
import kotlin.comparisons.compareValues

internal class UncertainFirstComparator<T> : Comparator<Recipe> {
    /**
     * The arguments are swapped because false sorts before true.
     */
    override fun compare(a: Recipe, b: Recipe): Int =
        compareValues(b.published!!.uncertain.isNotEmpty(), a.published!!.uncertain.isNotEmpty())
}
