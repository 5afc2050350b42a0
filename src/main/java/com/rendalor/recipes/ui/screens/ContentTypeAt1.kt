package com.rendalor.recipes.ui.screens

/**
 * Maps an index to its item's content type; an index outside items throws.
 */
class ContentTypeAt1(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
