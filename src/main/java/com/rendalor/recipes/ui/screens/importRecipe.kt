package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri
import android.util.Base64

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController

import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.data.json
import com.rendalor.recipes.media.Media
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.tr

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Multi-source recipe import that opens the result in the editor.
 *
 * Any selected photos, PDF, link and free-form text are submitted as one request; absent sources
 * are simply omitted from the request. Photos and the PDF are Base64-encoded on an IO dispatcher,
 * and a PDF over 20 MB is rejected here before it is uploaded. The returned recipe, the uncertain
 * fields, the original-file ids and the source url are handed over through [Graph], then the
 * editor is opened for a new recipe.
 */
internal suspend fun importRecipe(repo: Repo, nav: NavHostController, lang: String, images: SnapshotStateList<Uri>, context: Context, pdfUri: MutableState<Uri?>, keepBackground: MutableState<Boolean>, url: MutableState<String>, text: MutableState<String>, error: MutableState<String?>, busy: MutableState<Boolean>) {
    try {
        val imgs = withContext(Dispatchers.IO) { images.map { Media.base64Image(context, it) } }
        val pdf = pdfUri.value?.let { withContext(Dispatchers.IO) {
            val bytes = context.contentResolver.openInputStream(it)!!.use { s -> s.readBytes() }
            // The whole file is read into memory before the size check, so the limit of 20 * 1024
            // * 1024 = 20,971,520 bytes applies after reading. The exception ends up in the catch
            // below and is shown through errorText.
            if (bytes.size > 20 * 1024 * 1024) throw IllegalStateException(tr(lang, "הקובץ גדול מדי (עד 20MB)", "The file is too large (up to 20MB)"))
            // NO_WRAP keeps the output on one line with no line breaks, so it can be placed inside
            // a JSON string without escaping.
            Base64.encodeToString(bytes, Base64.NO_WRAP)
        } }
        val body = buildString {
            append("""{"language":"$lang","keep_original":${keepBackground.value}""")
            if (imgs.isNotEmpty()) append(""","images":[${imgs.joinToString(",") { "\"$it\"" }}]""")
            if (pdf != null) append(""","pdf":"$pdf"""")
            if (url.value.startsWith("http")) append(""","url":${Repo.q(url.value)}""")
            if (text.value.isNotBlank()) append(""","text":${Repo.q(text.value)}""")
            append("}")
        }
        val r = repo.api.post("/ai/import", body)
        // A response without "recipe" throws here, before any pending state is set, so no
        // navigation happens.
        Graph.pendingDraft = json.decodeFromJsonElement(VersionIn.serializer(), r["recipe"]!!)
        // uncertain field names, without kosher_type
        Graph.pendingUncertain = r["uncertain"]?.jsonArray
            ?.map { it.jsonPrimitive.content }?.filterNot { it == "kosher_type" } ?: emptyList()
        Graph.pendingSourceKind = "import"
        val originalObj = r["original"] as? JsonObject
        // A missing "original" object or "media_ids" array gives an empty list.
        Graph.pendingOriginals =
            (originalObj?.get("media_ids") as? JsonArray)
                ?.map { it.jsonPrimitive.content } ?: emptyList()
        Graph.pendingSourceUrl = originalObj?.get("url")?.jsonPrimitive?.contentOrNull
        // All pending values are set before the editor opens. Popping first takes the import
        // screen off the back stack.
        nav.popBackStack(); nav.navigate(Routes.edit("new"))
    } catch (e: Exception) { error.value = errorText(e, lang) }
    // Runs after both success and failure.
    busy.value = false
}
