/*
 * Asks the repository to send a login code for the pending profile to the lowercased email,
 * turning any failure into language-specific text in the error state.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.errorText

suspend fun requestLoginCode(
    lang: String,
    pendingProfileState: MutableState<User?>,
    loginEmailState: MutableState<String>,
    onErrorState: MutableState<String?>
) {
    try {
        Graph.repo.requestCode(
            pendingProfileState.value!!.profile_key,
            loginEmailState.value.lowercase(),
            lang
        )
    }
    catch (e: Throwable) {
        // Nothing is rethrown, so callers learn of failure only through this state.
        onErrorState.value = e.errorText(lang)
    }
}
