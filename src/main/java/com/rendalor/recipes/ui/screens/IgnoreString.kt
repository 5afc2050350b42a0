/*
 * A string callback that discards its argument and does nothing.
 */
package com.rendalor.recipes.ui.screens

internal object IgnoreString : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
