package com.rendalor.recipes.ui.screens

// Key of the item at an index, for LazyListScope.items
private class ItemKeyAtAlt(
    private val key: ((Any?) -> Any),
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * Index must be valid, and keys must be unique across items.
     */
    override fun invoke(p1: Int) = key(items[p1])
}
