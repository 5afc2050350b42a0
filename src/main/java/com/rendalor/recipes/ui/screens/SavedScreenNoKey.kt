package com.rendalor.recipes.ui.screens

/**
 * Returns null for every item, so no item gets its own key.
 */
internal object SavedScreenNoKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
