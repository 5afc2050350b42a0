package com.rendalor.recipes.data

import java.util.UUID

// ---- mutations: apply locally, queue for the server ----

/**
 * The offline write core. Applies the optimistic local change (if any), then
 * appends an outbox op with a fresh op id and pushes the queue.
 */
internal suspend fun Repo.enqueue(
    optimistic: (suspend () -> Unit)?,
    method: String,
    path: String,
    body: String?,
    label: String,
) {
    // The local change runs before queueing, so it shows even offline; if it throws, nothing is
    // queued.
    optimistic?.invoke()
    outbox.add(
        OutboxOp(
            opId = UUID.randomUUID().toString(),
            method = method,
            path = path,
            body = body,
            label = label,
        ),
    )
    kickOutbox()
}
