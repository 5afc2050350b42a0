/*
 * Acts as a no-argument click handler that navigates the held controller to the route built from
 * the live's id.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Live

// Open a tapped live from the feed.
internal class FeedLiveOpen(
    private val nav: NavHostController,
    private val live: Live,
) : Function0<Unit> {
    override fun invoke() {
        nav.navigate(Routes.live(live.id))
    }
}
