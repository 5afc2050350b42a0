package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Meal

/** Maps an index to the content type of the meal at that index. */
internal class MealItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Meal>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // index must be in range; equal types let items reuse compositions.
        return contentType(items[index])
    }
}
