/*
 * Builds a key for each index from a lambda given both index and item.
 */
package com.rendalor.recipes.ui.screens

private class LineIndexedKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
