package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.rendalor.recipes.voice.HandsFree
import com.rendalor.recipes.voice.Speaker

/**
 * Stops hands-free listening and releases the speaker when the effect leaves.
 */
internal class HandsFreeDisposable(
    private val hf: HandsFree,
    private val speaker: Speaker,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves: listening stops first, then the speaker is released.
     */
    override fun dispose() {
        hf.stop()
        speaker.release()
    }
}
