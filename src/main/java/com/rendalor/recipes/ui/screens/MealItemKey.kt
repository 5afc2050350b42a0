package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Meal

/** Maps an index to the key of the meal at that index. */
internal class MealItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Meal>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // index must be in range; keys must be unique across the list.
        return key(items[index])
    }
}
