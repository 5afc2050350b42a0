package com.rendalor.recipes.ui.screens

// Maps an item index to the content type of the item at that index
class ConversationsContentTypeAt<T>(
    val contentType: (T) -> Any?,
    val items: List<T>,
) : (Int) -> Any? {

    /**
     * index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
