/*
 * Renders one cell of a lazy photo row by looking up the Uri at the given index in items, drawing
 * it cropped in a rounded 110dp box and overlaying a close button. The displayed list (items) and
 * the edited list (uris) are separate parameters.
 */
package com.rendalor.recipes.ui.screens

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.rendalor.recipes.ui.theme.Palette

/**
 * Item content of the photo inputs row: a 110dp rounded thumbnail of the photo
 * (Coil `AsyncImage`, `ContentScale.Crop`) with a top-end Close icon that removes
 * the photo from [uris] when clicked.
 */
class PhotoInputsItemContent(
  private val items: List<Uri>,
  private val uris: MutableList<Uri>,
  private val palette: Palette,
) {
  @Composable
  fun invoke(scope: LazyItemScope, index: Int) {
    // index must lie within items, or List.get throws IndexOutOfBoundsException.
    val uri = items[index]
    Box(
      Modifier
        .size(110.dp)
        .clip(RoundedCornerShape(2.dp))
    ) {
      AsyncImage(
        model = uri,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
      )
      // Declared after the image so it draws on top. Padding comes before clickable, so the 4dp
      // inset is not part of the click area.
      Box(
        Modifier
          .align(Alignment.TopEnd)
          .padding(4.dp)
          .clickable {
            // Drops only the first element equal to uri, so a duplicate Uri leaves one copy; does
            // nothing if uri is already absent.
            uris.remove(uri)
          }
      ) {
        Icon(imageVector = Icons.Outlined.Close, contentDescription = null, tint = palette.onAccent)
      }
    }
  }
}
