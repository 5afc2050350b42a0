package com.rendalor.recipes.ui.screens

// Default content type: no content type for any item.
internal object DefaultItemContentType : (Any?) -> Any? {
    /**
     * Always null for every item; the argument is ignored.
     */
    override fun invoke(index: Any?): Any? = null
}
