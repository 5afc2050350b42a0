/*
 * Content-type function that ignores its item and always returns null.
 */
package com.rendalor.recipes.ui.screens

private object ItemsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
