package com.rendalor.recipes.ui.screens

/** Default item key: no key for any item. */
internal object NullItemKey2 : (Any?) -> Nothing? {
    /**
     * A null key makes the lazy list fall back to its position-based default key.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
