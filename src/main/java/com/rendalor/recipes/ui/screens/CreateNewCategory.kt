/*
 * Shows a chip that opens a dialog for naming a new category, then creates it on the server.
 * Confirming trims the typed name, ignores it if blank, and launches createNewCategory, which
 * POSTs the name and reports the new id through onCreated. The dialog's open flag and text state
 * are passed into that suspend function so it can close and reset the dialog once the request
 * ends.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localPalette
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** A "+ New category" chip; its dialog asks for the name and creates the category. */
@Composable
fun FlowRowScope.NewCategoryChip(onCreated: (String) -> Unit) {
    // Remembered so the dialog's visibility and typed text survive recomposition.
    val open = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    // Coroutines launched from this scope are cancelled when the chip leaves the composition.
    val scope = rememberCoroutineScope()
    Chip(t("+ קטגוריה חדשה", "+ New category"), selected = false) { open.value = true }
    if (open.value) AlertDialog(
        onDismissRequest = { open.value = false },
        title = { Text(t("קטגוריה חדשה", "New category"), style = Type.heading) },
        text = { Field(name.value, { name.value = it }, t("שם", "Name")) },
        confirmButton = {
            TextAction(t("הוספה", "Add")) { name.value.trim().takeIf { it.isNotEmpty() }?.let { n -> scope.launch { createNewCategory(n, onCreated, open, name) } } }
        },
        dismissButton = { TextAction(t("ביטול", "Cancel"), color = localPalette.current.inkSoft) { open.value = false } },
        containerColor = localPalette.current.paper,
    )
}

private suspend fun createNewCategory(
    n: String,
    onCreated: (String) -> Unit,
    open: MutableState<Boolean>,
    name: MutableState<String>
) {
    runCatching {
        // The same name fills both the English and the Hebrew field.
        val body = """{"name_en":${Repo.q(n)},"name_he":${Repo.q(n)}}"""
        Graph.repo.call("POST", "/categories", body)
    }.onSuccess { r ->
        val cat = r["category"] as? JsonObject
        // A response without a category object or id closes the dialog without calling onCreated.
        if (cat != null) {
            val id = str(cat, "id")
            if (id != null) { onCreated(id) }
        }
    }
    // Runs after success or a caught failure alike, so the dialog closes and the field clears
    // either way.
    open.value = false
    name.value = ""
}
