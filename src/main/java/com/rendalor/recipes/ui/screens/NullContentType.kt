/*
 * Returns null for any item, so all items share one content type.
 */
package com.rendalor.recipes.ui.screens

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
