@file:JvmName("ApiKt")

package com.rendalor.recipes.data

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response

/** The server; the `recipes.base` system property points a run at another one. */
val BASE: String get() = System.getProperty("recipes.base") ?: "https://recipes.example"

internal val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

/**
 * Bridges OkHttp's callback to a coroutine; the caller must close the Response.
 */
suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
    enqueue(object : Callback {
        // Failures caused by cancelling are dropped.
        override fun onFailure(call: Call, e: IOException) { if (!cont.isCancelled) cont.resumeWithException(e) }
        override fun onResponse(call: Call, response: Response) { cont.resume(response) }
    })
    // Cancelling the coroutine cancels the HTTP call.
    cont.invokeOnCancellation { runCatching { cancel() } }
}

/** URL of a media item in the given size variant. */
fun mediaUrl(id: String, variant: String = "medium") = "$BASE/api/v1/media/$id/$variant"
