package com.rendalor.recipes.ui.screens

/**
 * With a null key for every item, the list falls back to positions.
 */
private class NullItemKey3 : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
