/*
 * Zero-argument click callback that captures the chat's scope, text, sending and attachment state.
 * It forwards them, in order, to sendMessage along with the repo, user id, snackbar and language.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Repo
import kotlinx.coroutines.CoroutineScope

class ChatSendClick(
    val scope: CoroutineScope,
    val textState: MutableState<String>,
    val sendingState: MutableState<Boolean>,
    val repo: Repo,
    val userId: String,
    val attachedState: MutableState<String?>,
    val snackbar: SnackbarHostState,
    val lang: String,
) : () -> Unit {

    override fun invoke() {
        sendMessage(scope, textState, sendingState, repo, userId, attachedState, snackbar, lang)
    }
}
