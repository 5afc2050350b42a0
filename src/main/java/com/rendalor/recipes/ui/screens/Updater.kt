/*
 * Updates the app in two phases reported through the state flow. First it streams the APK into the
 * cache while hashing the same bytes, and the SHA-256 is compared when one is given. Then it
 * copies the file into a PackageInstaller session and commits it, and the installer's answer goes
 * by broadcast to InstallResult rather than back to this method. Cancellation returns the state to
 * Idle; any other error ends in Failed with a message.
 */
package com.rendalor.recipes.ui.screens

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.await
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * The app's own update: downloads the new APK, checks its SHA-256 and hands it to the system's
 * package installer, whose outcome [InstallResult] receives.
 */
object Updater {
    /**
     * The states the UI can show: Idle, Downloading with progress from 0 to 1, Installing, or
     * Failed with a message.
     */
    sealed class State {
        data object Idle : State()
        data class Downloading(val progress: Float) : State()
        data object Installing : State()
        data class Failed(val message: String) : State()
    }

    /**
     * Shared by all callers; after a commit this method leaves it at Installing.
     */
    val state = MutableStateFlow<State>(State.Idle)

    /**
     * A null sha256 skips the checksum comparison.
     */
    suspend fun downloadAndInstall(ctx: Context, url: String, sha256: String?) {
        state.value = State.Downloading(0f)
        try {
            // The name is fixed, so each download overwrites the previous one.
            val file = File(ctx.cacheDir, "update.apk")
            val digest = MessageDigest.getInstance("SHA-256")
            // The use block closes the response even when the status check throws.
            Graph.api.http.newCall(Request.Builder().url(url).build()).await().use { r ->
                if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
                val body = r.body!!
                // OkHttp gives -1 when the length is unknown.
                val total = body.contentLength()
                var done = 0L
                // The blocking reads and writes run on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    body.byteStream().use { input ->
                        file.outputStream().use { out ->
                            val buf = ByteArray(64 * 1024)
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                // Hashing each chunk as it is written spares a second read of the
                                // file. For example, 32 MiB done of 64 MiB gives progress 0.5.
                                out.write(buf, 0, n); digest.update(buf, 0, n); done += n
                                // Without a length the bar stays at its start until the end.
                                if (total > 0) state.value = State.Downloading(done.toFloat() / total)
                            }
                        }
                    }
                }
            }
            // Two lowercase hex digits per byte, so the 32-byte digest becomes 64 characters.
            val hex = digest.digest().joinToString("") { "%02x".format(it) }
            // Ignoring case lets an uppercase expected hash match.
            if (sha256 != null && !hex.equals(sha256, ignoreCase = true)) {
                state.value = State.Failed("checksum mismatch")
                // Returns before any install session is created; the downloaded file stays in the
                // cache.
                return
            }
            state.value = State.Installing
            withContext(Dispatchers.IO) {
                val installer = ctx.packageManager.packageInstaller
                // MODE_FULL_INSTALL makes the session carry the whole APK.
                val id = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
                installer.openSession(id).use { session ->
                    session.openWrite("update.apk", 0, file.length()).use { out ->
                        file.inputStream().use { it.copyTo(out) }
                        // fsync forces the written bytes to storage before the session is
                        // committed.
                        session.fsync(out)
                    }
                    // Mutable: the installer adds its status and, when it must ask, the prompt.
                    val result = PendingIntent.getBroadcast(
                        ctx, id, Intent(ctx, InstallResult::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
                    )
                    // Commit returns at once; the outcome is delivered later to InstallResult
                    // through this intent.
                    session.commit(result.intentSender)
                }
            }
        } catch (e: CancellationException) {
            state.value = State.Idle
            // Rethrowing lets the cancellation reach the caller's coroutine.
            throw e
        } catch (e: Exception) {
            // For example, IOException("HTTP 404") becomes Failed("HTTP 404"), and an exception
            // without a message falls back to its class name.
            state.value = State.Failed(e.message ?: e.javaClass.simpleName)
        }
    }
}
