/*
 * Animates the pager before the current step; step 2 scrolls to page 1.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.pager.PagerState
import com.rendalor.recipes.data.Live

private suspend fun scrollToPreviousStep(pager: PagerState, live: Live) {
    pager.animateScrollToPage(live.current_step - 1)
}
