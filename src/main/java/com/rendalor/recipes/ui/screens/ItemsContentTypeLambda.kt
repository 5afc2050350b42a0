package com.rendalor.recipes.ui.screens

// Maps a lazy-list index to the content type of the item at that index.
private class ItemsContentTypeLambda(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    /**
     * Throws if the index falls outside items. The type itself may be null.
     */
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
