package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

// StoriesScreen press handler: held stays true until the pointer is released or the press is cancelled.
internal suspend fun PressGestureScope.holdWhilePressed(held: MutableState<Boolean>) {
    held.value = true
    // The result is ignored, so a cancelled press clears held exactly like a normal release.
    tryAwaitRelease()
    held.value = false
}
