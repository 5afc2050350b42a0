/*
 * A suspend function that asks the server to move the live session with the given id forward by
 * one step.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Live
import com.rendalor.recipes.data.Repo
import kotlinx.coroutines.CoroutineScope

/** Moves the live session to the step after the current one; failures are ignored. */
internal class HandsFreeNextStep(
    private val repo: Repo,
    private val id: String,
    private val live: Live,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        runCatching {
            // The body is built from the live value captured at construction; a current_step of 3
            // posts {"step":4}.
            repo.call("POST", "/live/" + id + "/step", "{\"step\":" + (live.current_step + 1) + "}")
        }
    }
}
