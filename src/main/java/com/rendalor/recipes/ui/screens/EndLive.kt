/*
 * Posts the end request for live id, discarding any failure.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Repo

internal suspend fun endLive(repo: Repo, id: String) {
    runCatching { repo.call("POST", "/live/$id/end") }
}
