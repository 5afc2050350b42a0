package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.tr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the server export from {@code /export} and writes its JSON to the picked
 * {@code uri} on the IO dispatcher, then reports the outcome in the snackbar.
 */
internal suspend fun exportSettings(
    repo: Repo,
    ctx: Context,
    uri: Uri,
    snackbar: SnackbarHostState,
    lang: String,
) {
    // Any failure in the request or the file write lands in onFailure and is shown as error text
    // rather than thrown to the caller.
    runCatching {
        val json = repo.api.get("/export").toString()
        withContext(Dispatchers.IO) {
            // toByteArray() encodes as UTF-8, and use closes the stream even when the write
            // throws.
            ctx.contentResolver.openOutputStream(uri)?.use { it.write(json.toByteArray()) }
        }
    }.onSuccess {
        snackbar.showSnackbar(tr(lang, "הקובץ נשמר", "Saved"))
    }.onFailure { snackbar.showSnackbar(errorText(it, lang)) }
}
