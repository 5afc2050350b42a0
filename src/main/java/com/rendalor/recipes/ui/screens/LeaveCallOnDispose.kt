/*
 * Leaves the live call once the owning Compose effect is disposed.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.rendalor.recipes.media.LiveCall

internal class LeaveCallOnDispose(private val call: LiveCall) : DisposableEffectResult {
    override fun dispose() { call.leave() }
}
