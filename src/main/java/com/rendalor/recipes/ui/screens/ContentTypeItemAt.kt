/*
 * Turns a per-item content-type lookup into a per-index lookup over a fixed item list.
 */
package com.rendalor.recipes.ui.screens

class ContentTypeItemAt(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        return contentType(items.get(it))
    }
}
