package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Live
import com.rendalor.recipes.data.Repo

/**
 * Sends live.current_step as the step being marked ready; the result tells the caller whether it
 * was stored.
 */
internal suspend fun markLiveReady(repo: Repo, id: String, live: Live) =
    runCatching { repo.call("POST", "/live/$id/ready", "{\"step\":${live.current_step}}") }
