/*
 * A function object that ignores its argument and always returns null.
 */
package com.rendalor.recipes.ui.screens

private object AlwaysNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
