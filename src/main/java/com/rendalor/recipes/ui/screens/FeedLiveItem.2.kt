/*
 * Draws the feed entry at a given index as a live card, pairing the entry with its host from a
 * shared users map.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Live
import com.rendalor.recipes.data.User

internal class FeedLiveItem(
    private val items: List<Live>,
    private val nav: NavHostController,
    private val usersDelegate: State<Map<Any, User>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val live = items[i]
        val title = live.title
        // Reading the State here recomposes the card when users change; an unknown host_id yields
        // a null user.
        val user = (usersDelegate.value)[live.host_id]
        val onClick = remember(nav, live) { LiveOpenAction(nav, live) }
        LiveCard(title, user, null, onClick)
    }
}
