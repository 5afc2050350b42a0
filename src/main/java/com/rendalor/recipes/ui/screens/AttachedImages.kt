/*
 * Shows a horizontally scrolling strip of image thumbnails taken from a shared observable list of
 * URIs. Each thumbnail has a corner button that removes its entry from that same list. Because the
 * list is a SnapshotStateList, a removal recomposes the strip, and once the list is empty nothing
 * is drawn.
 */
package com.rendalor.recipes.ui.screens

import android.net.Uri

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.rendalor.recipes.ui.theme.Palette

@Composable
internal fun AttachedImages(
    uris: SnapshotStateList<Uri>,
    p: Palette,
) {
        // An empty list skips the LazyRow entirely, so no blank row or spacing is left behind.
        if (uris.isNotEmpty()) {
            androidx.compose.foundation.lazy.LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Items are keyed by the URI string, so the list must not hold the same URI twice;
                // the keys also keep each thumbnail tied to its URI when an earlier one is
                // removed.
                items(items = uris, key = { it.toString() }) { u ->
                    Box(Modifier.size(84.dp)) {
                        Surface(shadowElevation = 4.dp, shape = RoundedCornerShape(16.dp)) {
                            AsyncImage(u, null, Modifier.size(84.dp).clip(RoundedCornerShape(16.dp)).background(p.paperDeep), contentScale = ContentScale.Crop)
                        }
                        // Removing from the caller's own list is the only state change here, and
                        // remove drops just the first entry equal to u.
                        IconButton({ uris.remove(u) }, Modifier.align(Alignment.TopEnd).size(26.dp).background(p.ink.copy(.65f), CircleShape)) { Icon(Icons.Default.Close, null, tint = p.paper, modifier = Modifier.size(14.dp)) }
                    }
                }
            }
        }
}
