/*
 * Animates the pager to the page indexed by the live's current step.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.pager.PagerState
import com.rendalor.recipes.data.Live

private suspend fun scrollToCurrentStep(pager: PagerState, live: Live) {
    pager.animateScrollToPage(live.current_step)
}
