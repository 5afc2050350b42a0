package com.rendalor.recipes.ui.screens

private class ItemContentTypeAt4(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
  /**
   * An index outside items throws IndexOutOfBoundsException; p1 must be within bounds.
   */
  override fun invoke(p1: Int) = contentType(items[p1])
}
