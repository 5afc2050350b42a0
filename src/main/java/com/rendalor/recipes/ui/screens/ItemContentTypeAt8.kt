package com.rendalor.recipes.ui.screens

/**
 * Index-based adapter for content types. Unlike ItemKeyAt, the result may be null.
 */
private class ItemContentTypeAt8(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
