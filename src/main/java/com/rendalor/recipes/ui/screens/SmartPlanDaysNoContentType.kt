package com.rendalor.recipes.ui.screens

/**
 * Default `contentType` for a lazy `items` call in the smart plan screen:
 * every item gets a null content type.
 */
object SmartPlanDaysNoContentType : (Any?) -> Nothing? {
  /**
   * Null for every item puts all items in one content type, so compositions can be reused across
   * items.
   */
  override fun invoke(item: Any?): Nothing? = null
}
