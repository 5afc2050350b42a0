package com.rendalor.recipes.ui.screens

// Maps an item index to the key of the item at that index.
internal class ItemKeyAt2<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
