package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rendalor.recipes.data.Group
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

/**
 * A group's scaled lines as a tappable list (click = check off), with the checked state
 * kept per "group:line" key in [checked]. Each line shows the [lineOf] value; the label
 * above is the translated group label, falling back to the group's own title.
 */
@Composable
fun CookingGroupLines(
    translation: Translation?,
    groupIndex: Int,
    group: Group,
    checked: SnapshotStateList<String>,
    palette: Palette,
    factor: Double,
    lang: String
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // A single small label above a group's lines; absent when there is no label.
        val label: String? = translation?.groups?.getOrNull(groupIndex)?.first ?: group.title
        if (label != null) {
            // The gap appears only with a label, so an unlabeled group gets no top spacing.
            Spacer(Modifier.height(10.dp))
            Eyebrow(label)
        }
        // Keys are positional: the third line of group 1 is "1:2", so a check follows the index,
        // not the line text.
        group.lines.forEachIndexed { lineIndex, line ->
            val key = "$groupIndex:$lineIndex"
            // Reading the snapshot list here makes each row recompose whenever a check changes.
            val done = checked.contains(key)
            Text(
                text = "${if (done) "✓" else "·"} " + lineOf(
                    translation, factor, lang, groupIndex, lineIndex, line
                ),
                color = if (done) palette.inkSoft else palette.ink,
                style = Type.body.copy(
                    fontSize = 19.sp,
                    lineHeight = 30.sp,
                    textDecoration = if (done) TextDecoration.LineThrough else null
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // done was read when this row composed, and changing the list recomposes
                        // the row, so each tap toggles. A key is added only when absent, so a line
                        // never gets two entries.
                        if (done) checked.remove(key) else checked.add(key)
                    }
                    .padding(vertical = 3.dp)
            )
        }
    }
}
