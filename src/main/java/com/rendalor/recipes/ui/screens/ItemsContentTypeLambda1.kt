/*
 * Turns a per-item content-type function into a per-index one; the item's type may be null.
 */
package com.rendalor.recipes.ui.screens

class ItemsContentTypeLambda1(
    private val contentType: Function1<Any?, Any?>,
    private val  items__for_contentType: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(p0: Int): Any? {
  return contentType(items__for_contentType[p0])
    }
}
