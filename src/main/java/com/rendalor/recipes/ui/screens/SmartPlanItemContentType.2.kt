package com.rendalor.recipes.ui.screens

private class SmartPlanItemContentType(
    private val contentType: (Any) -> Any,
    private val items: kotlin.collections.List<Any>,
) : (Int) -> Any {
    /**
     * The item is looked up by position, so p1 must be within items.
     */
    override fun invoke(p1: Int): Any = contentType(items[p1])
}
