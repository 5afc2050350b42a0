package com.rendalor.recipes.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.str
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

/** Local media: capture files, their type and size, uploads to the server and images for the AI calls. */
object Media {
    /** A fresh file in the cache for the camera to write, shared through the app's FileProvider. */
    fun newCaptureUri(ctx: Context, ext: String): Uri {
        val file = File(File(ctx.cacheDir, "capture").apply { mkdirs() }, "${UUID.randomUUID()}.$ext")
        return FileProvider.getUriForFile(ctx, "${ctx.packageName}.files", file)
    }

    /** Also answers for `file://` uris, by their extension. */
    fun mime(ctx: Context, uri: Uri): String = ctx.contentResolver.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.lastPathSegment.orEmpty().substringAfterLast('.', "").lowercase())
        ?: "application/octet-stream"

    /** Bytes, or 0 when unknown. */
    fun size(ctx: Context, uri: Uri): Long =
        if (uri.scheme == "file") File(uri.path!!).length()
        else runCatching { ctx.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } }.getOrNull()?.coerceAtLeast(0) ?: 0

    private fun name(ctx: Context, uri: Uri): String =
        runCatching {
            ctx.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
        }.getOrNull() ?: uri.lastPathSegment ?: "file"

    /** Uploads the file and gives the media id the server stored it under. */
    suspend fun upload(ctx: Context, uri: Uri, onProgress: (Float) -> Unit = {}): String =
        Graph.api.upload(name(ctx, uri), mime(ctx, uri), size(ctx, uri).takeIf { it > 0 } ?: -1, { ctx.contentResolver.openInputStream(uri)!! }, onProgress).str("id")!!

    /** The image as JPEG, its longer side at most [maxSide], in unwrapped base64 for a JSON string. */
    fun base64Image(ctx: Context, uri: Uri, maxSide: Int = 1600): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        ctx.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSide) sample *= 2
        val bitmap = ctx.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }!!
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
