/*
 * Posts the live session's current step to its ready endpoint, discarding any failure.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Live
import com.rendalor.recipes.data.Repo

private suspend fun sendReadyOther(repo: Repo, id: String, live: Live) {
    runCatching { repo.call("POST", "/live/$id/ready", """{"step":${live.current_step}}""") }
}
