package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.rendalor.recipes.data.Post
import com.rendalor.recipes.ui.common.tr

/** Jumps to the start of the middle loop of reels and announces the order now in use. */
internal suspend fun showReelsOrderSnackbar(
    pager: PagerState, reels: List<Post>, loops: Int, snackbar: SnackbarHostState, lang: String,
    order: MutableState<FeedOrder>,
) {
    // For example, with 5 reels and 3 loops the pager lands on page 5.
    pager.scrollToPage(reels.size * (loops / 2))
    // Dismisses any snackbar still showing so the new label is not queued behind it.
    snackbar.currentSnackbarData?.dismiss()
    val orderLabel = if (order.value == FeedOrder.Mixed) tr(lang, "סדר אקראי", "Random order") else tr(lang, "לפי הסדר, החדשים קודם", "In order, newest first")
    snackbar.showSnackbar(orderLabel)
}
