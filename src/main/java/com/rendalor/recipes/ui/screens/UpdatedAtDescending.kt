package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Recipe

// Sorts recipes by updated_at, newest first.
class UpdatedAtDescending : Comparator<Recipe> {
    /**
     * Arguments are swapped (b before a) to get newest-first order.
     */
    override fun compare(a: Recipe, b: Recipe): Int = compareValues(b.updated_at, a.updated_at)
}
