package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Live
import com.rendalor.recipes.data.User

// ── LiveItem ────────────────────────────────────────────────
// Feed entry for a live: a card with its host and start time that opens
// the live on tap.
internal class FeedLiveItem(
    private val live: Live,
    private val nav: NavHostController,
    private val users: State<Map<String, User>>,
    private val me: State<User?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val title = live.title
        val host = users.value[live.host_id]
        // Empty when timeOf returns null.
        val timeOf = timeOf(live.scheduled_at, (me.value)?.tzid) ?: ""
        // First ten characters of scheduled_at, or empty; with both parts empty the label is just
        // " · ".
        val take = live.scheduled_at?.take(10) ?: ""
        // Keyed on nav and live, so the same lambda survives recompositions until either changes.
        val onClick = remember(nav, live) { { nav.navigate(Routes.live(live.id)) } }
        LiveCard(title, host, "$timeOf · $take", onClick)
    }
}
