package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.DisposableEffectResult

class KeepScreenOnDisposeResult : DisposableEffectResult {
    /**
     * Does nothing when the effect leaves composition or its keys change.
     */
    override fun dispose() = Unit
}
