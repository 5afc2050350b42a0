package com.rendalor.recipes.ui.screens

// Default per-item function that yields no value for any item.
internal object DefaultItemKey : (Any?) -> Any? {
    /**
     * Always null for every item; the argument is ignored.
     */
    override fun invoke(index: Any?): Any? = null
}
