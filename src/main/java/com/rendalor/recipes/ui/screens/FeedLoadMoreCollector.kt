package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow

// Paged rendering: the feed mounts at most `limit` items and grows by 20 as
// the reader scrolls to within 8 items of the end.
@Composable
internal fun FeedLoadMoreCollector(state: LazyListState, items: List<FeedItem>, limit: MutableIntState) {
    // Keyed on items.size so the collector restarts with a fresh size whenever the list grows.
    LaunchedEffect(items.size) {
        snapshotFlow { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last ->
                if (last >= state.layoutInfo.totalItemsCount - 8 && items.size >= limit.intValue) {
                    // Example: limit 40, 40 items, 40 rows, last visible index 32 → limit becomes
                    // 60. With fewer items than limit, it stays put.
                    limit.intValue = items.size + 20
                }
            }
    }
}
