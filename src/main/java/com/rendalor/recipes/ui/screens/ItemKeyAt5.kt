package com.rendalor.recipes.ui.screens

// Maps a list index to the key of the item at that position.
internal class ItemKeyAt5(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
