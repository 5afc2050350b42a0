package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Repo
import kotlinx.serialization.json.JsonObject

/** Delete the stored voice key on the server and store the returned voice
 *  status in the screen state. Failures are ignored. */
internal suspend fun deleteVoiceKey(repo: Repo, voice: MutableState<JsonObject?>) {
    // On failure the previous voice status stays as it was, and nothing is shown.
    runCatching { repo.api.delete("/voice/key") }.onSuccess { voice.value = it }
}
