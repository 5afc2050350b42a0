/*
 * A function object that returns null for every item passed to it.
 */
package com.rendalor.recipes.ui.screens

private object NullItemKey : (Any?) -> Any? { override fun invoke(item: Any?) = null }
