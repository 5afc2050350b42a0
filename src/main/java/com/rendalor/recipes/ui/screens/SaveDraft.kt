/*
 * Sends an edited recipe version to the server and, on success, clears local and shared pending
 * state and then navigates to the returned recipe id. A null recipe means a create through POST
 * /recipes with a source kind and optional import sources; otherwise the draft is PUT with an
 * optional base revision. Failures split three ways: an API "conflict" code raises the conflict
 * flag, an IOException stores the draft with LocalDrafts, and anything else shows an error
 * snackbar. busy is cleared after the try block in every path that returns normally.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.ApiException
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.data.json
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.tr
import java.io.IOException
import kotlinx.serialization.json.JsonObject

// Publish (new POST or update PUT) or cache an offline draft; navigates to the saved recipe.
suspend fun saveDraft(
    v: VersionIn, cats: List<String>, recipe: Recipe?, sourceKind: String,
    repo: Repo, takeOver: Boolean, lastSeenRev: Long?, ctx: Context,
    recipeId: String, nav: (String) -> Unit, snack: SnackbarHostState, lang: String,
    justSaved: MutableState<Boolean>, conflict: MutableState<Boolean>, busy: MutableState<Boolean>,
) {
    try {
        // The draft is serialized once and spliced raw into whichever hand-built JSON body is
        // sent.
        val dj = json.encodeToString(VersionIn.serializer(), v)
        // Category ids a and b become ["a","b"]; an empty list gives [].
        val arr = cats.joinToString(",", "[", "]") { "\"$it\"" }
        val resp = if (recipe == null) {
            // Any sourceKind other than import or ai_draft is sent as manual.
            val kind = when (sourceKind) { "import" -> "import"; "ai_draft" -> "ai_draft"; else -> "manual" }
            // Import sources are added only when there are originals or a source URL; the fragment
            // opens with a comma so it follows source_kind.
            val sources = if (sourceKind == "import" &&
                (Graph.pendingOriginals.isNotEmpty() || Graph.pendingSourceUrl != null))
                ",\"original_media_ids\":[" +
                    Graph.pendingOriginals.joinToString(",") { "\"$it\"" } + "]," +
                    "\"source_url\":${Repo.q(Graph.pendingSourceUrl)}" else ""
            repo.call("POST", "/recipes", """{"draft":$dj,"category_ids":$arr,"source_kind":"$kind"$sources}""") as JsonObject
        } else {
            // takeOver leaves base_revision out; otherwise the last seen revision is sent when it
            // is non-null.
            val rev = if (takeOver) null else lastSeenRev
            val body = """{"draft":$dj,"category_ids":$arr${rev?.let { ",\"base_revision\":$it" } ?: ""}}"""
            repo.call("PUT", "/recipes/${recipe.id}/draft", body) as JsonObject
        }
        justSaved.value = true
        LocalDrafts.clear(ctx, recipeId)
        Graph.pendingDraft = null; Graph.pendingUncertain = emptyList()
        Graph.pendingSourceKind = "manual"; Graph.pendingOriginals = emptyList(); Graph.pendingSourceUrl = null
        // The response must hold recipe.id; if it is missing, !! throws and the generic catch
        // shows a snackbar.
        nav(str(resp["recipe"] as JsonObject, "id")!!)
    } catch (e: ApiException) {
        if (e.code == "conflict") conflict.value = true else snack.showSnackbar(errorText(e, lang))
    } catch (e: IOException) {
        // Offline / server unreachable: cache the draft on this device and tell the user.
        LocalDrafts.save(ctx, recipeId, LocalDraft(v, cats.toList(), lastSeenRev, System.currentTimeMillis()))
        snack.showSnackbar(tr(lang,
            "אין חיבור. המתכון שמור בטלפון, ואפשר ללחוץ \"שמירה\" כשהרשת חוזרת.",
            "No connection. The recipe is kept on this phone; tap Save again when you're back online."))
    } catch (e: Exception) { snack.showSnackbar(errorText(e, lang)) }
    busy.value = false
}
