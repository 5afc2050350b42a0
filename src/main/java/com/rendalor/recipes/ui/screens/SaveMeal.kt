/*
 * Sends a meal body to the repository, patching an existing meal or posting a new one, then leaves
 * the editor screen.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Meal
import com.rendalor.recipes.ui.common.errorText
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal suspend fun saveMeal(
    existing: Meal?,
    body: String,
    nav: NavHostController,
    snackbar: SnackbarHostState,
    lang: String,
    saving: MutableState<Boolean>,
) {
    runCatching {
        if (existing != null) Graph.repo.call("PATCH", "/meals/${existing.id}", body)
        else Graph.repo.call("POST", "/meals", body)
    }.onSuccess { res ->
        val newId = (res["meal"] as? JsonObject)?.get("id")
            ?.let { (it as JsonPrimitive).content }
        nav.popBackStack()
        // The editor is popped first, so a new meal's page replaces it. For example, a response id
        // of 42 navigates to meal/42.
        if (existing == null && newId != null) nav.navigate("meal/$newId")
    }.onFailure { snackbar.showSnackbar(errorText(it, lang)) }
    // Clears the saving flag after either outcome handler returns, so the screen can save again.
    saving.value = false
}
