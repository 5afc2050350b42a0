package com.rendalor.recipes.ui.screens

/**
 * Maps an item index to that item's content type, which may be null.
 */
internal class ItemContentTypeAt2<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
