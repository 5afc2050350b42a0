package com.rendalor.recipes.ui.screens

/** Yields null for every item, the list's default content type. */
private object NullItemKey4 : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
