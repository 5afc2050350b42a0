package com.rendalor.recipes.ui.screens

/**
 * Does nothing; as an object its identity never changes.
 */
private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
