/*
 * Turns a key function that works on a chat item into one that works on the item's index.
 */
package com.rendalor.recipes.ui.screens

import kotlin.jvm.internal.Lambda

/** Maps an item index to the key of the item at that index. */
class ChatItemKey(
    internal val key: (Any?) -> Any?,
    internal val items: List<*>,
) : Lambda<Any?>(1), (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // An index outside items throws before key is called.
        return key(items[index])
    }
}
