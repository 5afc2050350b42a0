/*
 * Animates the pager one page forward and suspends until the animation ends.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToNextPage(pager: PagerState) {
    pager.animateScrollToPage(pager.currentPage + 1)
}
