package com.rendalor.recipes.ui.screens

/**
 * Gives every item the same null content type, so all items share one type.
 */
private object NoContentType3 : (Any) -> Any? {
    override fun invoke(index: Any): Any? = null
}
