/*
 * Saves the current search query under a name on the server and reports the outcome in a snackbar.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.tr

// save search
internal suspend fun saveSearch(repo: Repo, name: String, q: MutableState<SearchQuery>, snackbar: SnackbarHostState, lang: String) {
    // The body pairs the quoted name with the query's own JSON; any thrown failure becomes an
    // error snackbar instead.
    runCatching { repo.call("POST", "/saved-searches", """{"name":${Repo.q(name)},"query":${q.value.toJson()}}""") }
        .onSuccess { snackbar.showSnackbar(tr(lang, "נשמר", "Saved")) }
        .onFailure { snackbar.showSnackbar(errorText(it, lang)) }
}
