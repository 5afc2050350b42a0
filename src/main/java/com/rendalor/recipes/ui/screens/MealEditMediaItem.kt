/*
 * Draws one media id as a 120dp rounded thumbnail with a small round close button in its top-end
 * corner. Tapping the button removes that id from mediaIds. mediaIds is a snapshot state list, so
 * composables that read it see the removal and recompose.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.ui.common.RemoteImage
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette

/** The lazy-list cell for one media thumbnail with a remove button — `items` is captured. */
internal class MealEditMediaItem(
    private val items: List<String>,
    private val p: Palette,
    private val mediaIds: SnapshotStateList<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must lie within items, or the lookup throws.
        val id = items[i]
        Box(
            Modifier.size(120.dp).clip(RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The image is drawn before the button, so the button stacks on top of it inside the
            // Box.
            RemoteImage(id, "medium", Modifier.fillMaxSize(), background = p.stone)
            // List remove drops only the first matching entry, so two copies of one id need two
            // taps. The lambda is keyed only on id, so it keeps the mediaIds it first captured.
            val onRemove: () -> Unit = remember(id) { { mediaIds.remove(id) } }
            // A 26dp circle inset 6dp from the top-end corner, with half-transparent black behind
            // the white icon.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(26.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.5f))
                    .clickable(onClick = onRemove),
                contentAlignment = Alignment.Center,
            ) {
                // The second argument is the icon's content description.
                Icon(
                    Icons.Outlined.Close,
                    t("הסרה", "Remove"),
                    Modifier.size(15.dp),
                    tint = Color.White,
                )
            }
        }
    }
}
