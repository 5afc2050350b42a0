/*
 * Sorts categories by ascending position: position 1 comes before position 3.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Category

// Categories → position order
internal class CategoryPositionComparator : java.util.Comparator<Category> {
    override fun compare(a: Category, b: Category) =
        compareValues(a.position, b.position)
}
