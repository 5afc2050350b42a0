package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.errorText

import kotlinx.serialization.json.jsonObject

// POST /recipes/:id/fork, then opens the editor for the returned recipe.
// Failures are shown in the snackbar.
internal suspend fun forkRecipe(
    repo: Repo, id: String,
    nav: NavHostController, snackbar: SnackbarHostState, lang: String,
) {
    val res = runCatching { repo.call("POST", "/recipes/$id/fork") }
    // A response with no recipe object or id does nothing: no navigation and no snackbar.
    res.onSuccess { r -> r["recipe"]?.jsonObject?.let { str(it, "id") }?.let { nav.navigate(Routes.edit(it)) } }
    res.onFailure { snackbar.showSnackbar(errorText(it, lang)) }
}
