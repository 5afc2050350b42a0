/*
 * Posts a step timer's seconds and label, returning the call's Result so callers can check
 * failure.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.StepTimer

internal suspend fun saveTimer(repo: Repo, id: String, t: StepTimer) =
    runCatching {
        repo.call("POST", "/live/$id/timer", """{"seconds":${t.seconds},"label":${Repo.q(t.label)}}""")
    }
