package com.rendalor.recipes.ui.screens

/**
 * Turns a per-item content type into a lookup by index for reuse.
 */
private class ItemContentTypeAt7(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
