/*
 * Detaches a lifecycle observer from its owner when the Compose effect that added it is disposed.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class PermissionsScreenDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Once removed, the observer gets no further lifecycle events.
     */
    override fun dispose() = owner.lifecycle.removeObserver(observer)
}
