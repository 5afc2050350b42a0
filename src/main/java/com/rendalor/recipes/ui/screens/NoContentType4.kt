package com.rendalor.recipes.ui.screens

/**
 * Returns null for every item, so no item supplies its own content type.
 */
object NoContentType4 : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
