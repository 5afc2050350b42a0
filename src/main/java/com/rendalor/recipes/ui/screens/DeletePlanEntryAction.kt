/*
 * Serves as a no-argument callback that removes one plan entry: each invoke launches a coroutine
 * on the given scope and sends a DELETE to a path built from the plan id and the entry's id, then
 * returns without waiting.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.PlanEntry
import androidx.compose.material3.SnackbarHostState
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.errorText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeletePlanEntryAction(
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val id: String,
    private val entry: PlanEntry,
    private val snackbar: SnackbarHostState,
    private val lang: String,
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            // A failure shows on the snackbar.
            runCatching { repo.call("DELETE", "/plans/" + id + "/entries/" + entry.id) }
                .onFailure { snackbar.showSnackbar(errorText(it, lang)) }
        }
    }
}
