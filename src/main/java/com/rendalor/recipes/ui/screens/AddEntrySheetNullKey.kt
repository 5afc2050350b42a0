/*
 * Key function that returns null for every item, whatever its value.
 */
package com.rendalor.recipes.ui.screens

object AddEntrySheetNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
