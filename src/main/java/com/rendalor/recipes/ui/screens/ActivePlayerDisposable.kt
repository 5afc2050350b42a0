/*
 * Ties an ExoPlayer's teardown to a Compose disposable effect: on dispose it detaches the listener
 * first, then releases the player.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ActivePlayerDisposable(
    private val player: ExoPlayer,
    private val listener: ActivePlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        player.release()
    }
}
