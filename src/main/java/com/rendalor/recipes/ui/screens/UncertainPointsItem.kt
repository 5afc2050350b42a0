/*
 * Lazy-list item that draws a bordered box listing the entries of version.uncertain under an
 * accent-coloured heading. A modifier chain sets the box's margin, border and inner padding. The
 * content lambda supplies the heading, a small gap and one line per entry. Column then stacks
 * these from the top, aligned to the start edge.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

// "To check against the original" box listing the version's uncertain points.
internal class UncertainPointsItem(private val palette: Palette, private val version: Version) {

    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        // The order of the modifiers matters. The first padding(24.dp) lies outside the border and
        // spaces the box from its neighbours. The last padding(16.dp) lies inside the border,
        // between the 0.8dp line with its 2dp rounded corners and the text.
        val modifier = Modifier
            .padding(24.dp)
            .fillMaxWidth()
            .border(
                androidx.compose.ui.unit.Dp(0.8f),
                palette.stone,
                RoundedCornerShape(2.dp)
            )
            .padding(16.dp)
        val content: @Composable ColumnScope.() -> Unit = {
            Eyebrow(
                t("לבדוק מול המקור", "To check against the original"),
                color = palette.accent
            )
            Spacer(modifier = Modifier.height(8.dp))
            version.uncertain.forEach { u ->
                val label = if (u == "needs_scan") t(
                    "הקובץ המקורי היה תמונה מעוצבת; כדאי להשוות",
                    "The original was a designed image; worth comparing"
                ) else u
                // The entry "needs_scan" is replaced by a fixed wording about comparing against
                // the original image, and every other entry is shown verbatim. Each line starts
                // with a middle dot. An empty list leaves only the heading and the spacer inside
                // the box.
                Text("· $label", color = palette.ink, style = Type.bodySmall)
            }
        }
        Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = content)
    }
}
