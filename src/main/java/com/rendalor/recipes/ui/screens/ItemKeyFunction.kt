/*
 * Maps an index to key(items[index]); an out-of-range index throws.
 */
package com.rendalor.recipes.ui.screens

internal class ItemKeyFunction(private val key: (Any?) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
