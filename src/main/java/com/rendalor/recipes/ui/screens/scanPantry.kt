/*
 * Base64-encodes the selected photos on an IO dispatcher, posts them with the language to the
 * pantry scan endpoint, and adds each returned item name to the pantry list. A failure puts a
 * localized message into the error state, and scanBusy is reset to null either way.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.media.Media
import com.rendalor.recipes.ui.common.errorText

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** AI pantry scan from photos; new item names are added to the pantry list. */
internal suspend fun scanPantry(repo: Repo, lang: String, photos: SnapshotStateList<Uri>, context: Context, pantryItems: SnapshotStateList<String>, error: MutableState<String?>, scanBusy: MutableState<String?>) {
    try {
        val imgs = withContext(Dispatchers.IO) { photos.map { Media.base64Image(context, it) } }
        val r = repo.api.post("/ai/pantry/scan",
            """{"images":[${imgs.joinToString(",") { "\"$it\"" }}],"language":"$lang"}""")
        // Items without a name are skipped, and a name is added only if the list lacks it, so
        // repeats within one response are dropped too.
        r["items"]?.jsonArray?.forEach { el ->
            str(el.jsonObject, "name")?.let { if (it !in pantryItems) pantryItems.add(it) }
        }
        // Reached only on success, so a failed scan leaves the photos selected.
        photos.clear()
    } catch (e: Exception) { error.value = errorText(e, lang) }
    scanBusy.value = null
}
