package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Live
import com.rendalor.recipes.data.User

// ── LiveItem ────────────────────────────────────────────────
// Feed entry for a live: a card with its host and start time that opens
// the live on tap. Draws the entry at a given index, pairing it with its
// host from a shared users map.
internal class FeedLiveItem(
    private val items: List<Live>,
    private val nav: NavHostController,
    private val users: State<Map<String, User>>,
    private val me: State<User?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val live = items[i]
        val title = live.title
        // Reading the State here recomposes the card when users change; an unknown host_id yields
        // a null user.
        val host = users.value[live.host_id]
        // Empty when timeOf returns null.
        val timeOf = timeOf(live.scheduled_at, (me.value)?.tzid) ?: ""
        // First ten characters of scheduled_at, or empty; with both parts empty the label is just
        // " · ".
        val take = live.scheduled_at?.take(10) ?: ""
        // Keyed on nav and live, so the same lambda survives recompositions until either changes.
        val onClick = remember(nav, live) { FeedLiveOpen(nav, live) }
        LiveCard(title, host, "$timeOf · $take", onClick)
    }
}
