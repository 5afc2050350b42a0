/*
 * Sends the captured text and optional attached recipe id as a JSON POST to the conversation's
 * messages endpoint. On failure it restores the text and shows an error snackbar.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.errorText
import kotlinx.coroutines.CoroutineScope

class ChatSend(
    val repo: Repo,
    val userId: String,
    val v: String,
    val attached: MutableState<String?>,
    val snackbar: SnackbarHostState,
    val lang: String,
    val text: MutableState<String>,
    val sending: MutableState<Boolean>,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        runCatching {
            repo.call(
                "POST",
                "/conversations/" + userId + "/messages",
                "{\"text\":" + Repo.q(v) + ",\"recipe_id\":" + Repo.q(attached.value) + "}"
            )
        }.onFailure { e ->
            // Put the unsent text back and report the error
            text.value = v
            snackbar.showSnackbar(errorText(e, lang))
        }
        // Cleared after both success and failure, but on failure only once showSnackbar returns,
        // which suspends until the snackbar is dismissed.
        sending.value = false
    }
}
