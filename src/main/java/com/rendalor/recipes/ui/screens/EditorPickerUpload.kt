package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.media.Media
import com.rendalor.recipes.ui.common.errorText

// Uploads the picked image with live progress; sets the cover URL or shows an error.
suspend fun uploadPickedCover(
    ctx: Context, uri: Uri, uploading: MutableState<Float?>,
    cover: MutableState<String>, snack: SnackbarHostState, lang: String,
) {
    // Progress callbacks write straight into uploading, so the UI can show the upload fraction
    // while it runs.
    runCatching { Media.upload(ctx, uri) { uploading.value = it } }
        .onSuccess { cover.value = it }
        .onFailure { snack.showSnackbar(errorText(it, lang)) }
    // Cleared after either outcome, so the progress indicator stops whether the upload succeeded
    // or failed.
    uploading.value = null
}
