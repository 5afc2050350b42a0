/*
 * Posts the end request, discarding its failure so leaving the call and popping the back stack
 * still follow.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.media.LiveCall

internal suspend fun endLiveAndLeave(call: LiveCall, nav: NavHostController, repo: Repo, id: String) {
    runCatching { repo.call("POST", "/live/$id/end") }
    call.leave()
    nav.popBackStack()
}
