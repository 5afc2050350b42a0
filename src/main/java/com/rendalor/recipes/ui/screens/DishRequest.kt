/*
 * Sends one dish photo and an optional note to the AI dish endpoint and puts the result into
 * shared UI state. The first selected image is encoded on the IO dispatcher, then posted with the
 * note and language. A success sets the result, a caught exception sets error text, and the busy
 * flag is cleared either way.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.media.Media
import com.rendalor.recipes.ui.common.errorText

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

internal class DishRequest(
    private val repo: Repo,
    private val lang: String,
    private val ctx: Context,
    private val uris: SnapshotStateList<Uri>,
    private val noteDelegate: MutableState<String>,
    private val resDelegate: MutableState<JsonObject?>,
    private val errorDelegate: MutableState<String?>,
    private val busyDelegate: MutableState<Boolean>,
) : suspend () -> Unit {

    override suspend operator fun invoke() {
        try {
            // Only the first uri is sent; an empty list makes first() throw, and the catch reports
            // it as an error.
            val b64 = withContext(Dispatchers.IO) {
                Media.base64Image(ctx, uris.first())
            }
            val note = noteDelegate.value
            // The body is built by string joining; a blank note becomes null before it goes
            // through Repo.q.
            val raw = repo.api.post(
                "/ai/dish",
                "{\"image\":\"" + b64 + "\",\"note\":" + Repo.q(note.ifBlank { null }) +
                    ",\"language\":\"" + lang + "\"}",
            )
            resDelegate.value = raw
        } catch (e: Exception) {
            errorDelegate.value = e.errorText(lang)
        }
        // This line runs after a success or a caught exception.
        busyDelegate.value = false
    }
}
