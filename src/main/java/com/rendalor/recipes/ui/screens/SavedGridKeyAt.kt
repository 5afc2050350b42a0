/*
 * Maps a grid index to its item's key through a per-item key function.
 */
package com.rendalor.recipes.ui.screens

internal class SavedGridKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
