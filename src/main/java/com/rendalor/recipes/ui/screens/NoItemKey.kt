/*
 * Key function for lazy items that returns null for every item.
 */
package com.rendalor.recipes.ui.screens

private object NoItemKey : (Any?) -> Any? {
  override fun invoke(p1: Any?) = null
}
