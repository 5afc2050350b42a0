/*
 * A key function that gives null for any item.
 */
package com.rendalor.recipes.ui.screens

private object NoNotificationItemKey : (Any?) -> Any? {
  override fun invoke(p1: Any?) = null
}
