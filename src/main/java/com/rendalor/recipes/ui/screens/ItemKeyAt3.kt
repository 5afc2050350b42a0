package com.rendalor.recipes.ui.screens

/**
 * Turns a per-item key function into an index lookup. idx must be a valid index into items.
 */
private class ItemKeyAt3(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(idx: Int): Any {
        val item = items[idx]
        return key(item)
    }
}
