/*
 * Runs media posts as coroutines in the repository's scope. post adds a Preparing item, stores a
 * retry closure and calls start, which transcodes video sources, uploads every source and then
 * POSTs the post body with the returned ids. Every change to items goes through a compare-and-set
 * loop, so concurrent writers never lose each other's updates. jobs and retries share the item's
 * id as key: success removes the item and emits its kind on posted, retry reruns start, and
 * dismiss cancels the job and forgets the item.
 */
package com.rendalor.recipes.media

import android.content.Context
import android.net.Uri
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Report
import com.rendalor.recipes.data.Repo
import java.io.File
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The background upload queue.
 *
 * Jobs run in the repository's scope, not in a screen's, so they keep going
 * after the screen that started them is gone. The UI observes [items] for
 * progress and the terminal failure (retry/dismiss) and [posted] for uploads
 * that went live.
 */
object Uploads {
    enum class Stage { Preparing, Uploading, Posting, Failed }
    data class Item(val id: String, val kind: String, val stage: Stage, val progress: Float, val error: Throwable? = null)

    val items = MutableStateFlow<List<Item>>(emptyList())
    /** Emits the kind of every upload that just went live. */
    val posted = MutableSharedFlow<String>(extraBufferCapacity = 4)

    private val jobs = HashMap<String, Job>()
    private val retries = HashMap<String, () -> Unit>()

    /**
     * Applies f only to the item with this id and retries if items changed in between; if the item
     * was already removed, the list stays the same.
     */
    private fun set(id: String, f: (Item) -> Item) {
        while (true) {
            val cur = items.value
            if (items.compareAndSet(cur, cur.map { if (it.id == id) f(it) else it })) break
        }
    }

    fun post(context: Context, kind: String, recipeId: String?, caption: String?, uris: List<Uri>) {
        val app = context.applicationContext
        val id = UUID.randomUUID().toString()
        while (true) {
            val cur = items.value
            if (items.compareAndSet(cur, cur + Item(id, kind, Stage.Preparing, 0f))) break
        }
        val retry: () -> Unit = {
            set(id) { it.copy(stage = Stage.Preparing, progress = 0f, error = null) }
            start(id, uris, kind, recipeId, caption, app)
        }
        retries[id] = retry
        start(id, uris, kind, recipeId, caption, app)
    }

    private fun start(id: String, uris: List<Uri>, kind: String, recipeId: String?, caption: String?, app: Context) {
        jobs[id] = Graph.repo.scope.launch {
            val temps = mutableListOf<File>()
            try {
                // ids holds each upload's result, in the same order as uris.
                val ids = uris.mapIndexed { i, src ->
                    val seg = 1f / uris.size
                    // Each source gets an equal share of the bar: with four uris, seg is 0.25 and
                    // the third source (i = 2) covers 0.5 to 0.75.
                    val base = i * seg
                    var u = src
                    if (Media.mime(app, src).startsWith("video")) {
                        set(id) { it.copy(stage = Stage.Preparing, progress = base) }
                        // Passed to VideoPrep.prepare as its cap: 90 for reel, 60 for story, null
                        // for any other kind.
                        val cap = if (kind == "reel") 90 else if (kind == "story") 60 else null
                        // prepare() reports within the transcode's 0–0.5 band.
                        u = VideoPrep.prepare(app, src, cap) { p -> set(id) { it.copy(progress = base + seg * 0.5f * p) } }
                    }
                    // A new Uri means prepare produced a separate file, which finally deletes on
                    // both success and failure.
                    if (u != src) u.path?.let { temps += File(it) }
                    set(id) { it.copy(stage = Stage.Uploading) }
                    val half = if (u != src) 0.5f else 0f   // transcode already consumed its band
                    // Example: transcoded, seg 0.25, base 0.5, p 0.5 gives 0.5 + 0.25 * (0.5 + 0.5
                    // * 0.5) = 0.6875.
                    Media.upload(app, u) { p -> set(id) { it.copy(progress = base + seg * (half + (1 - half) * p)) } }
                }
                set(id) { it.copy(stage = Stage.Posting, progress = 1f) }
                // recipeId and caption go through Repo.q, and each id is quoted into the JSON
                // array.
                val b = """{"kind":"$kind","recipe_id":${Repo.q(recipeId)},"caption":${Repo.q(caption)},"media_ids":[${ids.joinToString(",") { "\"$it\"" }}]}"""
                Graph.repo.call("POST", "/posts", b)
                // On success the item leaves the queue and [posted] fires.
                while (true) {
                    val cur = items.value
                    if (items.compareAndSet(cur, cur.filterNot { it.id == id })) break
                }
                retries.remove(id)
                // tryEmit never suspends, so a collector that is too slow can miss an emission.
                posted.tryEmit(kind)
            } catch (e: CancellationException) {
                // Rethrown so a cancel from dismiss ends the job instead of marking the item
                // Failed.
                throw e
            } catch (e: Throwable) {
                set(id) { it.copy(stage = Stage.Failed, error = e) }
                Report.error("upload", e)
            } finally {
                temps.forEach { it.delete() }
                jobs.remove(id)
            }
        }
    }

    /**
     * Does nothing after success or dismiss, since both remove the closure.
     */
    fun retry(id: String) { retries[id]?.invoke() }
    fun dismiss(id: String) {
        // Cancelling triggers start's finally, which deletes temp files.
        jobs.remove(id)?.cancel()
        retries.remove(id)
        while (true) {
            val cur = items.value
            if (items.compareAndSet(cur, cur.filterNot { it.id == id })) break
        }
    }
}
