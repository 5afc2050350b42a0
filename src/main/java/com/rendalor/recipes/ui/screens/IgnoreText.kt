/*
 * Like IgnoreString, accepts a text value and does nothing with it.
 */
package com.rendalor.recipes.ui.screens

internal object IgnoreText : (String) -> Unit {
    override fun invoke(text: String) = Unit
}
