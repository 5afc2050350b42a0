/*
 * Renders the group lines a step uses as pill-shaped chips that wrap across rows, resolving each
 * index pair against the version's groups.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.theme.Type

/**
 * Chips for the group lines a step uses, given as (group, line) index pairs.
 * Pairs that point at no line are skipped.
 */
@Composable
internal fun LiveRecipeUses(uses: List<Pair<Int, Int>>, version: Version) {
    // FlowRow moves chips to a new row when width runs out, and the same 6dp gap applies between
    // chips and between rows.
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Both lookups use getOrNull, so a pair such as (5, 0) when only two groups exist yields
        // null, and return@forEach skips just that chip while the loop continues; repeated pairs
        // each get a chip.
        uses.forEach { (g, idx) ->
            val line = version.groups.getOrNull(g)?.lines?.getOrNull(idx) ?: return@forEach
            // The chip is clipped to a 50% corner shape to form a pill, and maxLines = 1 keeps
            // each chip to a single row.
            Text(
                text = line.text,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Color.White.copy(alpha = 0.16f))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                color = Color.White,
                maxLines = 1,
                style = Type.label.copy(fontSize = 13.sp, textDirection = TextDirection.Content),
            )
        }
    }
}
