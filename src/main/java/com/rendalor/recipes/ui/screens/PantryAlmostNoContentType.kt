/*
 * Content-type function that returns null for every item, whatever it is.
 */
package com.rendalor.recipes.ui.screens

object PantryAlmostNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
