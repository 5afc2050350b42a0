package com.rendalor.recipes.ui.screens

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

class KeepScreenOnDisposeResult(private val view: View) : DisposableEffectResult {
    /**
     * Lets the screen sleep again when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        view.keepScreenOn = false
    }
}
