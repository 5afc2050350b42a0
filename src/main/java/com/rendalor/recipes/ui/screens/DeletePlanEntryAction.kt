package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.PlanEntry
import com.rendalor.recipes.data.Repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeletePlanEntryAction(
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val id: String,
    private val entry: PlanEntry,
) : () -> Unit {

    override fun invoke() {
        // Returns before the request is sent, and the screen gets no signal when the delete
        // finishes.
        scope.launch {
            // Failures are ignored.
            runCatching { repo.call("DELETE", "/plans/" + id + "/entries/" + entry.id) }
        }
    }
}
