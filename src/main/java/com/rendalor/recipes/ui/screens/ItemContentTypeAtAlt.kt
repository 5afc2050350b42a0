package com.rendalor.recipes.ui.screens

// Content type of the item at an index, for LazyListScope.items
private class ItemContentTypeAtAlt(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Items sharing a content type can reuse each other's compositions.
     */
    override fun invoke(p1: Int) = contentType(items[p1])
}
