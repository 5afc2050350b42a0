package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import kotlinx.serialization.json.JsonObject

/**
 * Creates a category named n and closes the dialog whatever the outcome.
 */
private suspend fun createNewCategory(
    n: String,
    onCreated: (String) -> Unit,
    open: MutableState<Boolean>,
    name: MutableState<String>
) {
    runCatching {
        // The same text fills both name_en and name_he.
        val body = """{"name_en":${Repo.q(n)},"name_he":${Repo.q(n)}}"""
        Graph.repo.call("POST", "/categories", body)
    }.onSuccess { r ->
        val cat = r["category"] as? JsonObject
        if (cat != null) {
            val id = str(cat, "id")
            // onCreated runs only when the response carries a category id.
            if (id != null) { onCreated(id) }
        }
    }
    // Runs after failures too, since runCatching swallows them.
    open.value = false
    name.value = ""
}
