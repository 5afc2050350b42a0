/*
 * Encodes every selected image, in list order, as a base64 string, passing 2000 to
 * Media.base64Image.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.rendalor.recipes.media.Media

// ── Recipe (multi-picture) import ─────────────────────────────────────────────

private class ImportImages(
    private val uris: SnapshotStateList<Uri>,
    private val ctx: Context,
) : suspend () -> List<String> {

    override suspend operator fun invoke(): List<String> = uris.map {
        Media.base64Image(ctx, it, 2000)
    }
}
