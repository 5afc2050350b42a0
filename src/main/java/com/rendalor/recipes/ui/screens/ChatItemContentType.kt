/*
 * Turns a content-type function that works on a chat item into one that works on the item's index.
 */
package com.rendalor.recipes.ui.screens

/** Maps an item index to the content type of the item at that index. */
class ChatItemContentType(
    internal val contentType: (Any?) -> Any?,
    internal val items: List<*>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // An index outside items throws before contentType is called.
        return contentType(items[index])
    }
}
