package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.rendalor.recipes.data.Repo

// Best-effort auto-leave: when the live screen is disposed, queue a "leave" for this live
// unless it is unknown or has already ended.
internal class LiveLeaveOnDispose(private val repo: Repo, private val id: String) : DisposableEffectResult {
    override fun dispose() {
        // Checks only the cached repo.lives list, so a live missing from it or in state "ended"
        // queues no leave.
        val live = repo.lives.value.firstOrNull { it.id == id && it.state != "ended" }
        if (live != null) {
            repo.enqueue("POST", "/live/$id/leave", null, "leave")
        }
    }
}
