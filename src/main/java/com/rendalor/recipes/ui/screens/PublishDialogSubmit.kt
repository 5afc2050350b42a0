/*
 * Sends the recipe's kosher review as a draft and then publishes the recipe, in that order, so the
 * publish call runs only if the review POST did not throw. On success the dialog closes and a
 * snackbar confirms. An ApiException fills problems for the dialog to show, while any other
 * exception goes to the snackbar.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.ApiException
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.tr
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

internal suspend fun publishDialogSubmit(
    recipe: Recipe,
    onDismiss: () -> Unit,
    snackbar: SnackbarHostState,
    lang: String,
    kosher: MutableState<String?>,
    fish: MutableState<Boolean>,
    problems: MutableState<List<String>>,
    busy: MutableState<Boolean>,
) {
    try {
        // For example, kosher "x" with fish true sends
        // {"kosher_type":"x","contains_fish":true,"which":"draft"}.
        Graph.repo.call(
            method = "POST",
            path = "/recipes/${recipe.id}/kosher-review",
            bodyJson = "{\"kosher_type\":\"${kosher.value}\",\"contains_fish\":${fish.value},\"which\":\"draft\"}",
        )
        Graph.repo.call(method = "POST", path = "/recipes/${recipe.id}/publish")
        onDismiss()
        snackbar.showSnackbar(tr(lang, he = "פורסם בספרייה", en = "Published"))
    } catch (e: ApiException) {
        // The server lists the missing fields under "missing"; otherwise show the error message.
        val missing = (e.details as? JsonObject)?.get("missing")?.jsonArray
        problems.value = missing?.map { it.jsonPrimitive.content } ?: listOf(e.message)
    } catch (e: Exception) {
        snackbar.showSnackbar(errorText(e, lang))
    }
    // This line is reached after success and after either caught exception, so the button leaves
    // its busy state in every handled case.
    busy.value = false
}
