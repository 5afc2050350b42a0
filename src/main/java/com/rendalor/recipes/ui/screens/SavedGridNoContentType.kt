package com.rendalor.recipes.ui.screens

/**
 * Returns null for every item, so all cells share one content type.
 */
internal object SavedGridNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
