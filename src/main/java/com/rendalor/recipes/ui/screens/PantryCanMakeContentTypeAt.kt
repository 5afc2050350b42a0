/*
 * Turns an item content-type function into an index one by reading items[index].
 */
package com.rendalor.recipes.ui.screens

class PantryCanMakeContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
