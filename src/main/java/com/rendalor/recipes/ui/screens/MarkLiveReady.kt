package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Live
import com.rendalor.recipes.data.Repo

/**
 * Sends live.current_step as the step being marked ready. runCatching discards any failure, so
 * callers never learn whether it succeeded.
 */
internal suspend fun markLiveReady(repo: Repo, id: String, live: Live) {
    runCatching { repo.call("POST", "/live/$id/ready", "{\"step\":${live.current_step}}") }
}
