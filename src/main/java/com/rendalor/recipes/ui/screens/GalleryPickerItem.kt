/*
 * A rounded 120 dp tile, placed as a lazy-list item, that starts the caller's Photo Picker
 * launcher for images when tapped. The caller owns the launcher and receives the chosen URIs as a
 * list. This tile only starts the pick and never sees the result.
 */
package com.rendalor.recipes.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddAPhoto
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

/**
 * Tile that opens the system Photo Picker to add images from the gallery.
 * (Decorative icon; the label is the accessible name.)
 */
@Composable
internal fun LazyItemScope.GalleryPickerItem(
    palette: Palette,
    gallery: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
) {
    // Clip and border use the same 16 dp shape, and clip comes before clickable, so the touch
    // ripple stays inside the drawn outline.
    Column(
        modifier = Modifier
            .size(120.dp)
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, palette.stone, RoundedCornerShape(16.dp))
            .clickable {
                // ImageOnly limits the picker to images. Whether one or several can be chosen
                // depends on the contract the launcher was registered with.
                gallery.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Outlined.AddAPhoto, contentDescription = null, tint = palette.accent)
        Spacer(Modifier.height(6.dp))
        Text(t("מהגלריה", "Gallery"), style = Type.label, color = palette.ink)
    }
}
