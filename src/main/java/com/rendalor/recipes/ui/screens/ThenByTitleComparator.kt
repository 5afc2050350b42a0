/*
 * Orders recipes by a wrapped comparator and breaks its ties by the current version's title in
 * lang.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.titleFor
import kotlin.comparisons.compareValues

internal class ThenByTitleComparator<T>(
    private val comparator: Comparator<Recipe>,
    private val lang: String
) : Comparator<Recipe> {
    override fun compare(a: Recipe, b: Recipe): Int {
        var result = comparator.compare(a, b)
        // compareValues puts a null title, or a missing current version, before any title.
        if (result == 0) result = compareValues(a.current?.titleFor(lang), b.current?.titleFor(lang))
        return result
    }
}
