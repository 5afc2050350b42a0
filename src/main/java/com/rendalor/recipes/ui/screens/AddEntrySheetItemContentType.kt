/*
 * Maps an index to contentType(items[index]); out-of-range indexes throw.
 */
package com.rendalor.recipes.ui.screens

class AddEntrySheetItemContentType(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
