package com.rendalor.recipes.ui.screens

/**
 * Returns null for every item, so no item supplies its own key.
 */
object NoKey2 : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
