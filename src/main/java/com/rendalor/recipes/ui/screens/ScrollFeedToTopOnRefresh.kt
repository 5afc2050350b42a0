package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyListState

/**
 * This suspends until the jump is applied. With the default offset of zero, the first item's top
 * edge aligns.
 */
internal suspend fun LazyListState.scrollFeedToTopOnRefresh() {
    // Jump straight to the first item without animation.
    scrollToItem(0)
}
