package com.rendalor.recipes.ui.screens

/**
 * Maps an index to its item's key; an index outside items throws.
 */
class KeyAt1(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
