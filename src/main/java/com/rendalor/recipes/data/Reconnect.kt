package com.rendalor.recipes.data

import kotlinx.coroutines.delay

/**
 * Reconnect after the socket dropped: optionally refresh the session, back
 * off, then reconnect and resume syncing if the socket is still wanted.
 */
internal suspend fun Repo.reconnect(authProblem: Boolean) {
    // On an auth problem, refresh before reconnecting so the next handshake
    // carries a fresh token.
    if (authProblem) api.refreshBlocking()
    delay(3000)
    // Checked after the 3 s wait, so a socket no longer wanted by then stays down.
    if (wsWanted) {
        connectSocket()
        // Everything may have changed while we were down: request a fresh sync.
        requestSync()
    }
}
