package com.rendalor.recipes.ui.screens

/**
 * Content-type function for non-null items that always returns null.
 */
private object NestedItemsNullContentType : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
