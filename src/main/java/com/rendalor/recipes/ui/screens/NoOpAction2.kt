package com.rendalor.recipes.ui.screens

/**
 * Does nothing; behaves exactly like NoOpAction under another name.
 */
private object NoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
