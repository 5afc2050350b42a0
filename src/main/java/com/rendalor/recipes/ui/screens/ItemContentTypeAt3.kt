package com.rendalor.recipes.ui.screens

/**
 * Turns a per-item content-type function into an index lookup. idx must be a valid index into
 * items.
 */
private class ItemContentTypeAt3(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? {
        val item = items[idx]
        return contentType(item)
    }
}
