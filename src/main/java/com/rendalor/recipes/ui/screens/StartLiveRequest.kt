/*
 * Creates a live session by POSTing the form's values, then replaces the current screen with that
 * live's screen, or puts a localized message in error on failure.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.errorText
import kotlinx.serialization.json.JsonObject

internal suspend fun startLiveRequest(
    repo: Repo,
    at: String,
    title: MutableState<String>,
    recipe: MutableState<String>,
    mode: MutableState<String>,
    shareDraft: MutableState<Boolean>,
    nav: NavHostController,
    lang: String,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    runCatching {
        // The title is trimmed and quoted through Repo.q; mode goes inside quotes unchanged, and
        // share_draft goes in as a bare boolean.
        val body =
            """{"title":${Repo.q(title.value.trim())},"recipe_id":${Repo.q(recipe.value)},"mode":"${mode.value}","scheduled_at":${Repo.q(at)},"share_draft":${shareDraft.value}}"""
        // A reply that is not a JsonObject throws here and ends up in onFailure.
        repo.call("POST", "/live", body) as JsonObject
    }.onSuccess { resp ->
        (resp["live"] as? JsonObject)?.let { str(it, "id") }?.let { sid ->
            nav.popBackStack(); nav.navigate(Routes.live(sid))
        }
    }.onFailure { error.value = errorText(it, lang) }
    // Clears busy after either outcome, even when the reply has no live id and nothing is
    // navigated.
    busy.value = false
}
