/*
 * A no-argument action that does nothing when invoked.
 */
package com.rendalor.recipes.ui.screens

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
