package com.rendalor.recipes.ui.screens

// Maps an item index to the key of the item at that index
class ConversationsKeyAt<T>(
    val key: (T) -> Any,
    val items: List<T>,
) : (Int) -> Any {

    /**
     * index must lie within items. Keys must be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
