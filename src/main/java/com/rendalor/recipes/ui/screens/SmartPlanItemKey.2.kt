package com.rendalor.recipes.ui.screens

private class SmartPlanItemKey(
    private val key: (Any) -> Any,
    private val items: kotlin.collections.List<Any>,
) : (Int) -> Any {
    /**
     * p1 must be a valid index into items, or this throws.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
