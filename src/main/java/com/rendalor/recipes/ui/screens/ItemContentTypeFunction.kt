/*
 * Adapts a per-item content-type function to index lookups into the held list.
 */
package com.rendalor.recipes.ui.screens

internal class ItemContentTypeFunction(private val contentType: (Any?) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
