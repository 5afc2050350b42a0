/*
 * Posts the step before the current one (current_step 4 sends 3), discarding failures.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Live
import com.rendalor.recipes.data.Repo

internal suspend fun sendStep(repo: Repo, id: String, live: Live) {
    runCatching { repo.call("POST", "/live/$id/step", """{"step":${live.current_step - 1}}""") }
}
