/*
 * Draws a recipe's cover image, or a placeholder tile when there is no cover id. With an id, the
 * image loads at "thumb" or "medium" size and nothing else is drawn. Without one, a paper-coloured
 * column centres an optional title, chosen for the UI language through titleFor, above an optional
 * category line.
 */
package com.rendalor.recipes.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette

/**
 * A recipe's cover; without one, a paper tile with the title (unless [fallbackTitle] is off) and
 * the category.
 */
@Composable
fun RecipeCover(
    version: Version?,
    coverId: String?,
    modifier: Modifier = Modifier,
    category: String? = null,
    thumb: Boolean = false,
    fallbackTitle: Boolean = true,
) {
    // The early return means only RemoteImage gets the modifier, and the category and title are
    // dropped whenever a cover exists.
    if (coverId != null) {
        RemoteImage(coverId, if (thumb) "thumb" else "medium", modifier)
        return
    }
    val p = localPalette.current
    Column(
        modifier.background(p.paperDeep).padding(if (thumb) 4.dp else 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (fallbackTitle && version != null) {
            // maxLines 3 keeps a long title inside the tile.
            SerifText(titleFor(version, localLang.current), if (thumb) Type.label else Type.cardTitle, maxLines = 3)
        }
        if (category != null) Text(category, color = p.olive, style = Type.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
