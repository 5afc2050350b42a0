/*
 * Turns an item-based content-type function into one looked up by list index.
 */
package com.rendalor.recipes.ui.screens

internal class FeedItemContentType(private val contentType: Function1<Any?, Any?>, private val items: List<FeedItem>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // index must lie within items.
        return contentType.invoke(items[index])
    }
}
