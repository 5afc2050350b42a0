package com.rendalor.recipes.ui.screens

/**
 * Positional key function for `items(list, key)`: applies the given `key`
 * function to the item at the requested index.
 */
class PhotoInputsKeyAt(
  private val key: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  /**
   * Reads items on each call, so i must be a valid index.
   */
  override fun invoke(i: Int): Any? = key(items[i])
}
