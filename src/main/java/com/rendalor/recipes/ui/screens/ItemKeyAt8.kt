package com.rendalor.recipes.ui.screens

/**
 * Adapts a per-item key function to index lookups. The index must be within items.
 */
private class ItemKeyAt8(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
