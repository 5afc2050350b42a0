/*
 * Turns a per-item key function into a per-index lookup over a fixed item list.
 */
package com.rendalor.recipes.ui.screens

class KeyedItemAt(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(it: Int): Any {
        return key(items.get(it))
    }
}
