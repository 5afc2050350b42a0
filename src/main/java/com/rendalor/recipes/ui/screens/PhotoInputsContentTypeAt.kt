package com.rendalor.recipes.ui.screens

/**
 * Positional content type function for `items(list, contentType = {…})`:
 * applies the given `contentType` function to the item at the requested index.
 */
class PhotoInputsContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  /**
   * Reads items on each call, so i must still be within range.
   */
  override fun invoke(i: Int): Any? = contentType(items[i])
}
