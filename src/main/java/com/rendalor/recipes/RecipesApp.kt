/*
 * Fills Graph with the app's shared objects at launch, connects or drops the socket as the process
 * enters or leaves the foreground, and supplies Coil's image loader. Objects are built in
 * dependency order, so each one's inputs already exist when it is constructed.
 */
package com.rendalor.recipes

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.VideoFrameDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.rendalor.recipes.cooking.CookingSession
import com.rendalor.recipes.cooking.Timers
import com.rendalor.recipes.data.Api
import com.rendalor.recipes.data.AppDb
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.TokenStore
import com.rendalor.recipes.notify.Notifier
import kotlinx.coroutines.launch

class RecipesApp : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        Graph.app = this
        Graph.tokens = TokenStore(this)
        Graph.api = Api(Graph.tokens)
        // Report needs Graph.api and Graph.tokens to upload, so it is installed only after both
        // exist.
        Report.install(this)
        Graph.db = AppDb.build(this)
        Graph.repo = Repo(this, Graph.api, Graph.tokens, Graph.db)
        Graph.timers = Timers(this)
        Graph.cooking = CookingSession(this)
        Notifier.createChannels(this)
        // A scheduling failure is swallowed so onCreate still goes on to register the lifecycle
        // observer.
        runCatching { Notifier.schedulePolling(this) }
        // In the foreground the socket stays connected; leaving the foreground drops it.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                Graph.inForeground = true
                // Signed-out sessions skip the socket, sync, outbox and push registration.
                if (Graph.tokens.signedIn.value) {
                    Graph.repo.connectSocket()
                    Graph.repo.requestSync()
                    Graph.repo.kickOutbox()
                    Graph.repo.scope.launch { Notifier.registerPush(this@RecipesApp) }
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                // Report's freeze watchdog reads this flag and ignores main-thread stalls while it
                // is false.
                Graph.inForeground = false
                Graph.repo.disconnectSocket()
            }
        })
    }

    /**
     * Shares Api's HTTP client, caps the memory cache at 20% and the disk cache at 400 MiB, and
     * keeps images whatever their server cache headers say.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .okHttpClient { Graph.api.http }
        .components { add(VideoFrameDecoder.Factory()) }
        .memoryCache { MemoryCache.Builder(this).maxSizePercent(0.2).build() }
        .diskCache { DiskCache.Builder().directory(cacheDir.resolve("images")).maxSizeBytes(400L * 1024 * 1024).build() }
        .crossfade(220)
        .respectCacheHeaders(false)
        .build()
}
