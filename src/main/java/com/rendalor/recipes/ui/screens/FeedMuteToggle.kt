/*
 * Flips the shared muted flag each time it runs.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState

internal class FeedMuteToggle(private val muted: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        muted.value = !muted.value
    }
}
