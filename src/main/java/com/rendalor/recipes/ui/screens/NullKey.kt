/*
 * Maps any item to null, ignoring the item it is given.
 */
package com.rendalor.recipes.ui.screens

private object NullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
