/*
 * Turns a key function that works on a chat item into one that works on the item's index.
 */
package com.rendalor.recipes.ui.screens

/** Maps an item index to the key of the item at that index. */
class ChatItemKey(
    internal val key: (Any?) -> Any?,
    internal val items: List<*>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // An index outside items throws before key is called.
        return key(items[index])
    }
}
