/*
 * Undoes a lifecycle observer registration when a Compose disposable effect leaves composition.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class CallPermissionsBannerDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * After removal the observer receives no further lifecycle events from this owner.
     */
    override fun dispose() = owner.lifecycle.removeObserver(observer)
}
