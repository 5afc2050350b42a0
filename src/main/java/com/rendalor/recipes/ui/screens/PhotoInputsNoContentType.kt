package com.rendalor.recipes.ui.screens

/**
 * Default `contentType` for the lazy `items` call in the photo inputs row:
 * every item gets a null content type.
 */
object PhotoInputsNoContentType : (Any?) -> Nothing? {
  /**
   * Null for every item puts all items in one content type, so compositions can be reused across
   * items.
   */
  override fun invoke(item: Any?): Nothing? = null
}
