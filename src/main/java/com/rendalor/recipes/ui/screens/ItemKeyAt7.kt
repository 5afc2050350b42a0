package com.rendalor.recipes.ui.screens

/**
 * Turns a per-item key into a lookup by index; keys must be unique.
 */
private class ItemKeyAt7(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
