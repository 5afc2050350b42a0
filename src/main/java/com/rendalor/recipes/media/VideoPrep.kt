package com.rendalor.recipes.media

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Prepares a video for upload: re-encodes it to H.264/AAC at ~4 Mbps, downscaling
 * to a 720 short side and optionally trimming it to a maximum duration.
 *
 * The export itself runs through Transformer on the main dispatcher.
 */
object VideoPrep {

    /** Short-side target for the re-encode. */
    private const val SHORT_SIDE = 720

    /** Target video bitrate (~4 Mbps). */
    private const val BITRATE = 4_000_000

    /** Lightweight probe of a video's dimensions and duration (display orientation). */
    data class Info(val width: Int, val height: Int, val durationMs: Long)

    /** Reads width/height/duration, accounting for rotation. Null if unreadable. */
    fun info(context: Context, uri: Uri): Info? = try {
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(context, uri)
            var w = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
            var h = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
            val rot = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt() ?: 0
            // Rotated sources store their dimensions sideways.
            if (rot == 90 || rot == 270) { val t = w; w = h; h = t } // swap to display orientation
            val dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
            Info(w, h, dur)
        } finally { mmr.release() }
    } catch (_: Throwable) { null }

    /**
     * Returns the [Uri] to upload — the original untouched when it's already a small mp4
     * and (if [maxSeconds] is set) within the duration cap, otherwise a fresh H.264/AAC file
     * under cacheDir/upload. Reports 0f..1f via [onProgress].
     */
    suspend fun prepare(
        context: Context,
        uri: Uri,
        maxSeconds: Int?,
        onProgress: (Float) -> Unit,
    ): Uri {
        val meta = info(context, uri)
        val size = Media.size(context, uri)
        // Unreadable metadata yields MAX_VALUE, so the file is never considered lean and is never
        // downscaled.
        val shortSide = meta?.let { minOf(it.width, it.height) } ?: Int.MAX_VALUE
        // There is 500 ms of slack, so with maxSeconds = 60 only sources longer than 60500 ms are
        // trimmed. An unknown duration counts as 0 and is never trimmed.
        val needTrim = maxSeconds != null && (meta?.durationMs ?: 0L) > maxSeconds * 1000L + 500
        val mime = Media.mime(context, uri)
        // A size of 0 (unknown) falls outside 1..20 MiB, so it forces a re-encode.
        val alreadyLean = size in 1..(20 * 1024 * 1024).toLong() &&
            shortSide <= 1080 && !needTrim && mime == "video/mp4"
        if (alreadyLean) return uri

        val outFile = File(context.cacheDir, "upload").apply { mkdirs() }
            .resolve("v_${System.currentTimeMillis()}.mp4")

        // Only downscale when the source is bigger than our target.
        val targetHeight: Int? = when {
            meta == null || shortSide <= SHORT_SIDE -> null
            // Portrait sources get the height that makes the width 720, cleared to an even number.
            // For example, 1080x1922 gives 1922*720/1080 = 1281, which becomes 1280. The Long math
            // keeps the product from overflowing Int.
            meta.height >= meta.width -> (meta.height.toLong() * SHORT_SIDE / meta.width).toInt() and 1.inv()
            else -> SHORT_SIDE
        }

        val item = MediaItem.Builder().setUri(uri)
            .apply {
                // needTrim is true only when maxSeconds is non-null, so the !! cannot throw here.
                if (needTrim) setClippingConfiguration(
                    MediaItem.ClippingConfiguration.Builder().setEndPositionMs(maxSeconds!! * 1000L).build(),
                )
            }
            .build()
        val edited = EditedMediaItem.Builder(item)
            .setEffects(Effects(emptyList(), listOfNotNull(targetHeight?.let { Presentation.createForHeight(it) })))
            .build()

        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<Unit> { cont ->
                val transformer = Transformer.Builder(context)
                    .setVideoMimeType(MimeTypes.VIDEO_H264)
                    .setAudioMimeType(MimeTypes.AUDIO_AAC)
                    .setEncoderFactory(
                        DefaultEncoderFactory.Builder(context)
                            .setRequestedVideoEncoderSettings(VideoEncoderSettings.Builder().setBitrate(BITRATE).build())
                            .build(),
                    )
                    .addListener(object : Transformer.Listener {
                        override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                            // The isActive guard stops a callback that arrives after cancellation
                            // from resuming twice.
                            if (cont.isActive) cont.resume(Unit)
                        }
                        override fun onError(
                            composition: Composition, exportResult: ExportResult, exportException: ExportException,
                        ) {
                            // A failed export leaves a partial file; it is of no use, so it goes.
                            outFile.delete()
                            if (cont.isActive) cont.resumeWithException(exportException)
                        }
                    })
                    .build()
                transformer.start(edited, outFile.absolutePath)

                // Poll progress on the main looper until the export completes or is cancelled.
                val handler = Handler(Looper.getMainLooper())
                val holder = ProgressHolder()
                val tick = object : Runnable {
                    override fun run() {
                        // Polling stops once the export has resumed or been cancelled.
                        if (!cont.isActive) return
                        if (transformer.getProgress(holder) == Transformer.PROGRESS_STATE_AVAILABLE) {
                            // Transformer reports progress as a 0..100 percentage.
                            onProgress(holder.progress / 100f)
                        }
                        handler.postDelayed(this, 300)
                    }
                }
                handler.post(tick)
                // The cancellation handler can run on any thread, so the Transformer calls are
                // posted to the main looper.
                cont.invokeOnCancellation { handler.post { transformer.cancel(); outFile.delete() } }
            }
        }
        // This is reached only after onCompleted, so the file is fully written.
        return Uri.fromFile(outFile)
    }
}
