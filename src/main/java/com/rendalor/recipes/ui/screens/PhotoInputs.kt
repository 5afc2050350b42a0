/*
 * Lets the user add photos to a caller-owned list from the camera or the system photo picker,
 * keeping at most max entries, and shows the current photos in a horizontal row. Each result
 * callback writes straight into uris. The row reads a copy of uris taken on each composition. When
 * max is 1, a new photo replaces the old one instead of being appended.
 */
package com.rendalor.recipes.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddAPhoto
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.media.rememberCamera
import com.rendalor.recipes.ui.common.QuietButton
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.LocalPalette

@Composable
fun PhotoInputs(uris: MutableList<Uri>, max: Int) {
    val ctx = LocalContext.current
    val palette = LocalPalette.current
    val pending by remember { mutableStateOf<Uri?>(null) }
    // The multi-picker needs a limit of at least 2; the per-item check keeps the list within max.
    val pickMultiple = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxOf(2, max))
    ) { list ->
        list.forEach { if (uris.size < max) uris.add(it) }
    }
    // On a non-null result, the single pick replaces the whole list; a cancelled pick returns null
    // and leaves the list unchanged.
    val pickSingle = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { u -> if (u != null) { uris.clear(); uris.add(u) } }
    val camera = rememberCamera(false) {
        // With max 1, clearing first lets a new shot replace the old one. Otherwise the size check
        // drops shots once the list is full: with max 3 and three photos, a fourth is ignored.
        if (max == 1) uris.clear()
        if (uris.size < max) uris.add(it)
    }
    if (uris.isNotEmpty()) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The copy keeps the item count and the indexes the items receive consistent with each
            // other while the row is built.
            val current = uris.toList()
            items(current.size) { PhotoInputsItemContent(current, uris, palette).invoke(this, it) }
        }
        Spacer(Modifier.height(10.dp))
    }
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        QuietButton(t("צילום", "Camera"), icon = Icons.Outlined.AddAPhoto, onClick = { camera() })
        // When max is 1, the gallery uses the single picker so a pick replaces the list; otherwise
        // it uses the multi-picker. Both request images only.
        QuietButton(
            t("מהגלריה", "Gallery"), icon = Icons.Outlined.PhotoLibrary,
            onClick = {
                if (max == 1) pickSingle.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                ) else pickMultiple.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                )
            },
        )
    }
}
