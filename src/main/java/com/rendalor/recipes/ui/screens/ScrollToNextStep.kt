/*
 * Animates the pager past the current step; step 2 scrolls to page 3.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.pager.PagerState
import com.rendalor.recipes.data.Live

private suspend fun scrollToNextStep(pager: PagerState, live: Live) {
    pager.animateScrollToPage(live.current_step + 1)
}
