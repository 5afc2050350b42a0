/*
 * Passes two ExoPlayer events into Compose state: reaching the ended playback state runs the
 * callback obtained from activePlayerEnded, and the first rendered frame sets ready to true.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player

class ActivePlayerListener internal constructor(
    private val ended: State<() -> Unit>,
    private val ready: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            activePlayerEnded(ended)()
        }
    }

    override fun onRenderedFirstFrame() {
        setActivePlayerReady(ready, true)
    }
}
