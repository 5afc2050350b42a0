package com.rendalor.recipes

import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.rendalor.recipes.data.BASE
import java.io.File
import kotlin.concurrent.thread
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends client diagnostics to the server's client-log endpoint. Three sources
 * feed it:
 *
 * - [install]: an uncaught-exception handler that persists the stack to disk,
 *   then uploads it on the next launch;
 * - [error]: caught failures reported explicitly by callers;
 * - [watchMainThread]: a watchdog that samples the main-thread stack when
 *   the UI thread stops responding.
 */
object Report {
    private lateinit var app: Application
    private var lastFreezeAt = 0L

    fun install(application: Application) {
        app = application
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            runCatching { crashFile.writeText("${ex.javaClass.name}: ${ex.message}\n${ex.stackTraceToString().take(18_000)}") }
            previous?.uncaughtException(thread, ex) // let the OS crash dialog run too
        }
        thread(name = "report-crash") {
            // The first stored line is "ClassName: message", which becomes the report's message.
            val stored = runCatching { crashFile.takeIf { it.exists() }?.readText() }.getOrNull() ?: return@thread
            // The file is deleted only after a successful upload, so a failed send is retried on
            // the next launch.
            if (send("crash", "uncaught", stored.lineSequence().first(), stored)) crashFile.delete()
        }
        watchMainThread()
    }

    /** Report a caught failure — fire-and-forget, never crashes the caller. */
    fun error(where: String, e: Throwable) {
        // Calls made before install are dropped silently.
        if (!::app.isInitialized) return
        thread(name = "report-error") {
            send("error", where, "${e.javaClass.simpleName}: ${e.message}", e.stackTraceToString().take(8_000))
        }
    }

    private const val ANR_GRACE_MS = 5_000L

    /**
     * Posts a marker to the main thread every [ANR_GRACE_MS]; if it hasn't
     * run by then, grab the main thread's stack (while it's still stuck)
     * and report it at most once per two minutes.
     */
    private fun watchMainThread() {
        val main = Handler(Looper.getMainLooper())
        thread(name = "freeze-watch", isDaemon = true) {
            while (true) {
                var answered = false
                main.post { answered = true }
                Thread.sleep(ANR_GRACE_MS)
                // A stall counts only while the app is in the foreground.
                if (answered || !Graph.inForeground) continue
                val now = SystemClock.elapsedRealtime()
                // Throttles freeze reports: at most one per 120,000 ms of elapsed realtime.
                if (now - lastFreezeAt <= 120_000) continue
                lastFreezeAt = now
                // Sampled now, while the main thread is presumably still blocked, so the trace
                // shows where it hangs.
                val stack = Looper.getMainLooper().thread.stackTrace.joinToString("\n") { "  at $it" }
                send("freeze", "main thread", "The screen did not respond for ${ANR_GRACE_MS / 1000} seconds", stack)
            }
        }
    }

    private val crashFile: File get() = File(app.filesDir, "last_crash.txt")

    /**
     * Any failure, including building the body or network errors, yields false instead of
     * throwing.
     */
    private fun send(kind: String, where: String, message: String, stack: String): Boolean = runCatching {
        val body = buildJsonObject {
            put("kind", kind)
            put("where", where)
            put("message", message.take(1_900))
            put("stack", stack.take(19_000))
            put("app_version", "1.0.163")
            put("device", "${Build.MANUFACTURER} ${Build.MODEL} · Android ${Build.VERSION.RELEASE}")
        }.toString()
        val request = Request.Builder()
            .url("$BASE/api/v1/client-log")
            .post(body.toRequestBody("application/json".toMediaType()))
        if (::app.isInitialized) runCatching { Graph.tokens.access }.getOrNull()?.let { request.header("Authorization", "Bearer $it") }
        // This is a blocking execute, so every caller runs it on a background thread.
        Graph.api.http.newCall(request.build()).execute().use { it.isSuccessful }
    }.getOrDefault(false)
}
