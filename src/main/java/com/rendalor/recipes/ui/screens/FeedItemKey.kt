/*
 * Maps a list index to its item's key; index must lie within items.
 */
package com.rendalor.recipes.ui.screens

internal class FeedItemKey(private val key: Function1<Any?, Any>, private val items: List<FeedItem>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
