package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Repo

/**
 * Starts the scheduled live; the result tells the caller whether it started.
 */
internal suspend fun startLive(repo: Repo, id: String) =
    runCatching { repo.call("POST", "/live/$id/start") }
