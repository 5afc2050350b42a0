/*
 * Maps a list index to the key computed for that item.
 */
package com.rendalor.recipes.ui.screens

private class KeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
