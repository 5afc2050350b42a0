/*
 * Sends the current form draft to the server for tag suggestions and merges the answer into the
 * shared form states. The build, encoding, POST and cast all run inside runCatching, so a failure
 * in any of them shows an error snackbar instead of throwing. Suggested values only fill empty
 * fields: categories are added, and the kosher type and times are written only where the user has
 * not set them. The suggesting flag is set to false on both paths.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.data.json
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.tr

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Asks the server for tag suggestions: encode the current form draft,
 * POST it to /ai/suggest-tags, merge the returned category_ids, the kosher
 * type hint and the prep/cook times into the form where those are still
 * unset, then show a snackbar reminding the user that this is only a
 * suggestion and that kashrus is confirmed when publishing.
 */
internal class SuggestTagsRequest(
    private val repo: Repo,
    private val start: VersionIn,
    private val groups: SnapshotStateList<GroupState>,
    private val servings: MutableState<String>,
    private val steps: MutableState<String>,
    private val title: MutableState<String>,
    private val titleAlt: MutableState<String>,
    private val language: MutableState<String>,
    private val description: MutableState<String>,
    private val yieldText: MutableState<String>,
    private val prep: MutableState<String>,
    private val cook: MutableState<String>,
    private val cookMax: MutableState<String>,
    private val oven: MutableState<String>,
    private val ovenUnit: MutableState<String>,
    private val kosher: MutableState<String>,
    private val fish: MutableState<Boolean>,
    private val pesach: MutableState<String>,
    private val notes: MutableState<String>,
    private val attribution: MutableState<String>,
    private val cover: MutableState<String>,
    private val snackbar: SnackbarHostState,
    private val lang: String,
    private val cats: SnapshotStateList<String>,
    private val suggesting: MutableState<Boolean>,
) {
    suspend fun run(scope: CoroutineScope) {
        runCatching {
            val draft = editorScreenBuild(
                start, groups, servings, steps, title, titleAlt, language, description, yieldText,
                prep, cook, cookMax, oven, ovenUnit, kosher, fish, pesach, notes, attribution, cover,
            )
            // A blank title becomes "Untitled" only in the request, and the title state itself is
            // left unchanged.
            val titleText = readTitle(title).ifBlank { "Untitled" }
            // The serialized VersionIn is wrapped by string concatenation under a top-level
            // "draft" key.
            val body = "{\"draft\":${json.encodeToString(VersionIn.serializer(), draft.copy(title = titleText))}}"
            // If the reply is not a JSON object, this cast throws and the run goes to onFailure.
            repo.api.post("/ai/suggest-tags", body) as JsonObject
        }.onSuccess { response ->
            // Merge the suggested category ids in without duplicates.
            response["category_ids"]?.jsonArray?.map { it.jsonPrimitive.content }?.let { ids ->
                ids.forEach { id -> if (id !in cats) cats += id }
            }
            // An "unknown" hint is ignored, and a hint only fills a field that is still "unknown".
            // So a chosen "meat" survives a "dairy" hint.
            response.str("kosher_type")?.let { hint ->
                if (hint != "unknown" && readKosher(kosher) == "unknown") writeKosher(kosher, hint)
            }
            // Times fill only blank fields. For example, an empty prep with prep_min "15" becomes
            // "15", but a typed "20" is kept.
            response.str("prep_min")?.let { value -> if (readPrep(prep).isBlank()) writePrep(prep, value) }
            response.str("cook_min")?.let { value -> if (readCook(cook).isBlank()) writeCook(cook, value) }
            // showSnackbar suspends until the snackbar is dismissed, so suggesting stays true
            // while the reminder is shown.
            snackbar.showSnackbar(
                tr(
                    lang,
                    "הצעה בלבד. הכשרות מאושרת על ידך בפרסום.",
                    "Suggestion only. You confirm kashrus when publishing.",
                ),
            )
        }.onFailure { error ->
            snackbar.showSnackbar(errorText(error, lang))
        }
        // This runs after either branch has finished its snackbar, including the failure one.
        suggesting.value = false
    }
}
