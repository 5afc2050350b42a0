package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyListState

/**
 * This suspends until the jump is applied, so it must run inside a coroutine.
 */
internal suspend fun LazyListState.scrollFeedToTop() {
    // Jump straight to the first item without animation.
    scrollToItem(0)
}
