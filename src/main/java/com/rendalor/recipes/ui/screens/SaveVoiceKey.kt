/*
 * Sends the typed key to the server and stores the returned voice object on success. On failure it
 * shows a message that depends on the error. Either way it then clears savingKey.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.ApiException
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.tr
import kotlinx.serialization.json.JsonObject

@Suppress("LongMethod", "CyclomaticComplexMethod")
internal suspend fun saveVoiceKey(
    repo: Repo,
    geminiKey: MutableState<String>,
    snackbar: SnackbarHostState,
    lang: String,
    voice: MutableState<JsonObject?>,
    savingKey: MutableState<Boolean>,
) {
    runCatching { repo.api.put("/voice/key", """{"key":${Repo.q(geminiKey.value)}}""") }
        .onSuccess {
            voice.value = it
            // The field is emptied only after a successful save, so a rejected key stays in place
            // for editing.
            geminiKey.value = ""
            snackbar.showSnackbar(tr(lang, "המפתח נבדק ונשמר בשרת", "Key checked and saved on the server"))
        }
        .onFailure { e ->
            val msg = if (e is ApiException && e.code == "bad_key")
                tr(lang, "Google לא קיבל את המפתח הזה", "Google didn't accept this key")
            else errorText(e, lang)
            snackbar.showSnackbar(msg)
        }
    // This line runs after both branches, because runCatching keeps a failed put from throwing out
    // of the function.
    savingKey.value = false
}
