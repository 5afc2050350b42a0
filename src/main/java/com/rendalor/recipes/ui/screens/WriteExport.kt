package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri

/** Write [body] as UTF-8 to [uri] through the content resolver.
 *  Returns null when the output stream could not be opened. */
private fun writeExport(context: Context, uri: Uri, body: String): Unit? =
    context.contentResolver.openOutputStream(uri)?.use {
        // use closes the stream even if write throws, and the exception still reaches the caller.
        it.write(body.toByteArray(Charsets.UTF_8))
    }
