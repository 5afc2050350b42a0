package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.pager.PagerState

/**
 * Suspends until the animation ends; on page 0 it stays on page 0.
 */
suspend fun scrollToPreviousPage(pager: PagerState) {
    pager.animateScrollToPage((pager.currentPage - 1).coerceAtLeast(0))
}
