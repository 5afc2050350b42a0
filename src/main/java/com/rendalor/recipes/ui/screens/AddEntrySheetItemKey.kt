/*
 * Maps an index to key(items[index]); out-of-range indexes throw.
 */
package com.rendalor.recipes.ui.screens

class AddEntrySheetItemKey(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
