/*
 * Animates the pager to targetPage, clamped to 0 through the version's step count, so for example
 * a target of 9 with 5 steps scrolls to page 5.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.pager.PagerState

import com.rendalor.recipes.data.Version

internal class CookingPageScroll(
    private val pager: PagerState,
    private val targetPage: Int,
    private val version: Version,
) {
    suspend operator fun invoke() {
        pager.animateScrollToPage(targetPage.coerceIn(0, version.steps.size))
    }
}
