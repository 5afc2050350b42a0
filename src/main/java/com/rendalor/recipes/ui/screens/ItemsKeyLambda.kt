package com.rendalor.recipes.ui.screens

// Maps a lazy-list index to the key of the item at that index.
private class ItemsKeyLambda(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    /**
     * Throws if the index falls outside items.
     */
    override fun invoke(index: Int) = key.invoke(items[index])
}
