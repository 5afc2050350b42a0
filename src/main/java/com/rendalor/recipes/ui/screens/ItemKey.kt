/*
 * Turns a per-item key lambda into a key lookup by list index.
 */
package com.rendalor.recipes.ui.screens

private class ItemKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
