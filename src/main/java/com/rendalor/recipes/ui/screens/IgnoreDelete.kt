/*
 * A no-argument callback that does nothing, used as a delete handler.
 */
package com.rendalor.recipes.ui.screens

internal object IgnoreDelete : () -> Unit {
    override fun invoke() = Unit
}
