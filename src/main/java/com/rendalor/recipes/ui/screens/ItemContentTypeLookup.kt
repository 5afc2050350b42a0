/*
 * Adapts a per-item content-type function into an index lookup over a fixed list.
 */
package com.rendalor.recipes.ui.screens

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
