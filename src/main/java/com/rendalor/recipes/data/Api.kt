/*
 * Sends JSON and multipart requests to the server's /api/v1 endpoints as suspending calls that
 * return a JsonObject or throw ApiException. Every request goes through one shared client: the
 * interceptor attaches the stored access token for the API host, and on a 401 the authenticator
 * rotates tokens through a separate bare client and retries once. refreshLock serializes rotation
 * between the authenticator and direct refreshBlocking callers.
 */
package com.rendalor.recipes.data

import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

import okhttp3.Authenticator
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import okio.Buffer
import okio.BufferedSink
import okio.source

/**
 * HTTP client for /api/v1.
 *
 * Auth is a stateful Authenticator: bearer header on API-host calls, and on a 401 the
 * refresh token rotates and the request retries once with the new access token. A lock
 * single-flights rotation so concurrent 401s don't refresh twice.
 */
class Api(private val tokens: TokenStore) {

    /**
     * Held by the authenticator while it calls refreshBlocking, which locks it again; JVM monitors
     * are reentrant, so this nesting does not block.
     */
    private val refreshLock = Any()

    /**
     * Computed once, whereas BASE is re-read on each use, so a later change to recipes.base alters
     * request URLs but not this host check.
     */
    private val apiHost: String = BASE.toHttpUrl().host

    private val authInterceptor = Interceptor { chain ->
        val req = chain.request()
        // Read per request, so each call picks up the latest rotated token; a caller-set
        // Authorization header is kept as is.
        val token = tokens.access
        // Only attach the API bearer to API-host calls, never to other hosts.
        if (token != null && req.header("Authorization") == null && req.url.host == apiHost) {
            chain.proceed(req.newBuilder().header("Authorization", "Bearer $token").build())
        } else {
            chain.proceed(req)
        }
    }

    /**
     * Returning null hands the 401 back to the caller; auth endpoints are excluded so a rejected
     * login or refresh never triggers another refresh.
     */
    private val authenticator = Authenticator { _, response ->
        if (response.request.url.encodedPath.contains("/auth/")) return@Authenticator null
        if (responseCount(response) >= 2) return@Authenticator null // already retried once
        // If the stored token differs from the one sent, say the request sent A while storage now
        // holds B, another 401 already rotated and B is reused without a network call; otherwise a
        // refresh runs.
        val fresh: String? = synchronized(refreshLock) {
            val current = tokens.access
            val sent = response.request.header("Authorization")?.removePrefix("Bearer ")
            if (current != null && current != sent) current // already rotated by another request
            else refreshBlocking()
        }
        if (fresh == null) null
        else response.request.newBuilder().header("Authorization", "Bearer $fresh").build()
    }

    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(150, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .pingInterval(25, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .authenticator(authenticator)
        .build()

    /**
     * Counts the response and its priorResponse chain, so the first 401 gives 1 and a 401 on the
     * retried request gives 2.
     */
    private fun responseCount(r: Response): Int {
        var count = 1; var p = r.priorResponse
        while (p != null) { count++; p = p.priorResponse }
        return count
    }

    /* ── token refresh ────────────────────────────────────────────────────── */

    fun refreshBlocking(): String? {
        // Read before locking so that, once inside, a changed refresh token shows another thread
        // rotated while this one waited, and that rotation's access token is returned.
        val rt = tokens.refresh
        return synchronized(refreshLock) {
            // a concurrent caller may have just rotated — use its fresh token
            if (rt != null && tokens.refresh != null && tokens.refresh != rt) return@synchronized tokens.access
            doRefresh()
        }
    }

    private fun doRefresh(): String? {
        val rt = tokens.refresh ?: return null
        val body = buildJsonObject { put("refresh_token", rt) }.toString().toRequestBody(JSON_TYPE)
        val req = Request.Builder().url("$BASE/api/v1/auth/refresh").post(body).build()
        return try {
            // bare client (no interceptors) so a 401 here can't recurse
            OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build().newCall(req).execute().use { r ->
                val text = r.body?.string().orEmpty()
                // A 401 from the refresh endpoint means the refresh token was rejected, so tokens
                // are cleared; other failures return null and keep them.
                if (!r.isSuccessful) { if (r.code == 401) tokens.clear(); null }
                else {
                    val o = json.parseToJsonElement(text).jsonObject
                    // Both tokens are saved together, so the next refresh sends the rotated
                    // refresh token.
                    val access = o["access_token"]!!.jsonPrimitive.content
                    tokens.save(access, o["refresh_token"]!!.jsonPrimitive.content, null)
                    access
                }
            }
        } catch (_: IOException) { null } // network failure: keep tokens
    }

    /* ── typed calls ──────────────────────────────────────────────────────── */

    suspend fun call(method: String, path: String, body: String? = null, idempotencyKey: String? = null): JsonObject {
        val req = Request.Builder()
            .url("$BASE/api/v1$path")
            .apply { if (idempotencyKey != null) header("Idempotency-Key", idempotencyKey) }
            .method(method, body?.toRequestBody(JSON_TYPE) ?: if (method == "GET" || method == "DELETE") null
            else "{}".toRequestBody(JSON_TYPE))
            .build()
        return execute(req)
    }

    suspend fun get(path: String) = call("GET", path)
    suspend fun post(path: String, body: String? = null) = call("POST", path, body)
    suspend fun put(path: String, body: String? = null) = call("PUT", path, body)
    suspend fun patch(path: String, body: String? = null) = call("PATCH", path, body)
    suspend fun delete(path: String) = call("DELETE", path)

    /** Stream a local file to `/api/v1/media` as multipart form data. */
    suspend fun upload(fileName: String, mime: String, length: Long, open: () -> InputStream, onProgress: (Float) -> Unit = {}): JsonObject {
        // Streams the file in chunks without buffering it whole in memory.
        val body = object : RequestBody() {
            override fun contentType() = mime.toMediaType()
            // An unknown length (0 or less) goes out as -1, so the body is sent chunked.
            override fun contentLength() = if (length > 0) length else -1L
            // open runs on every write, so a resend after a 401 streams from a fresh InputStream.
            override fun writeTo(sink: BufferedSink) {
                open().use { input ->
                    var read: Long; var done = 0L
                    val source = input.source()
                    val buf = Buffer()
                    while (source.read(buf, 64 * 1024).also { read = it } != -1L) {
                        sink.write(buf, read); done += read
                        // Progress is done over length: 65536 of 200000 bytes gives about 0.33; an
                        // unknown length reports none.
                        if (length > 0) onProgress((done.toFloat() / length).coerceIn(0f, 1f))
                    }
                }
            }
        }
        val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", fileName, body).build()
        return execute(Request.Builder().url("$BASE/api/v1/media").post(multipart).build())
    }

    private suspend fun execute(req: Request): JsonObject = withContext(Dispatchers.IO) {
        http.newCall(req).await().use { resp ->
            val text = resp.body?.string().orEmpty()
            // Unparseable bodies become null instead of throwing, so an error status still yields
            // ApiException and a non-object success body yields an empty JsonObject.
            val data = runCatching { json.parseToJsonElement(text) }.getOrNull()
            if (!resp.isSuccessful) {
                // A 404 with a non-JSON body gives code http_404 and message Error 404.
                val err = (data as? JsonObject)?.get("error") as? JsonObject
                throw ApiException(
                    status = resp.code,
                    code = err?.get("code")?.jsonPrimitive?.contentOrNull ?: "http_${resp.code}",
                    message = err?.get("message")?.jsonPrimitive?.contentOrNull ?: "Error ${resp.code}",
                    details = err?.get("details"),
                )
            }
            (data as? JsonObject) ?: JsonObject(emptyMap())
        }
    }
}

/** The server; the `recipes.base` system property points a run at another one. */
val BASE: String get() = System.getProperty("recipes.base") ?: "https://recipes.example"

internal val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
    enqueue(object : Callback {
        // A failure after cancellation is dropped since the continuation is already cancelled.
        override fun onFailure(call: Call, e: IOException) { if (!cont.isCancelled) cont.resumeWithException(e) }
        override fun onResponse(call: Call, response: Response) { cont.resume(response) }
    })
    // Cancelling the coroutine cancels the HTTP call; runCatching keeps any throw from cancel
    // inside the handler.
    cont.invokeOnCancellation { runCatching { cancel() } }
}

/** URL of a media item in the given size variant. */
fun mediaUrl(id: String, variant: String = "medium") = "$BASE/api/v1/media/$id/$variant"
