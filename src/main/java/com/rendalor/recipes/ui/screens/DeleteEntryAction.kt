/*
 * Deletes one plan entry through the repository when invoked as a no-argument callback, and on
 * failure shows the error text for the given language in the snackbar.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState

import com.rendalor.recipes.data.Plan
import com.rendalor.recipes.data.PlanEntry
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.errorText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteEntryAction(
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val plan: Plan,
    private val entry: PlanEntry,
    private val snackbar: SnackbarHostState,
    private val lang: String,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Failures are caught here rather than thrown; on success nothing in this class
            // updates the screen.
            runCatching {
                repo.call("DELETE", "/plans/${plan.id}/entries/${entry.id}")
            }.onFailure { snackbar.showSnackbar(errorText(it, lang)) }
        }
    }
}
