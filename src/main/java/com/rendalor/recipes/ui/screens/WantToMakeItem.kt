/*
 * Renders one tappable row of a want-to-make list: a square checkbox, the item's text and an
 * optional short tag at the end. The caller owns `have` and passes `checked`. A tap anywhere on
 * the row adds `key` to `have` or removes it, and `checked` decides which of the two happens.
 * `checked` also sets the box and text colours. The tag comes first from the item's `on_list`
 * field and otherwise from `status`.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

@Composable
internal fun WantToMakeItem(
    item: JsonObject,
    status: String,
    checked: Boolean,
    key: String,
    have: SnapshotStateList<String>,
    p: Palette,
) {
    // Keyed on `checked` and `key` so the lambda is rebuilt when either changes; a cached lambda
    // would keep acting on an old `checked` value. `have` is not a key because the same list is
    // changed in place.
    val toggle: () -> Unit = remember(checked, key) {
        { if (checked) have.remove(key) else have.add(key) }
    }
    // The click target is the whole row, not just the box, so tapping the text also toggles.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = toggle)
            .padding(horizontal = 0.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // square checkbox — done = checked
        Box(
            modifier = Modifier
                .size(18.dp)
                .clip(RoundedCornerShape(2.dp))
                .border(
                    0.8.dp,
                    if (checked) p.olive else p.stone,
                    RoundedCornerShape(2.dp)
                )
                .background(if (checked) p.olive else Color.Transparent),
            contentAlignment = Alignment.Center
        ) {
            // The check mark is drawn only when checked and has no content description.
            if (checked) Icon(
                Icons.Outlined.Check,
                null,
                Modifier.size(13.dp),
                tint = p.onAccent
            )
        }
        Spacer(Modifier.width(12.dp))
        // `weight(1f)` gives the text all width left after the box and spacer, which pushes any
        // tag to the row's end. A missing "text" field shows as an empty string.
        Text(
            text = item.str("text").orEmpty(),
            modifier = Modifier.weight(1f),
            color = if (checked) p.inkSoft else p.ink,
            style = Type.body
        )
        // tag: already on a shopping list, otherwise the brief status
        val tag = when {
            // This compares the primitive's string content, so both JSON `true` and the string
            // "true" count. If present, `on_list` must be a primitive, because `jsonPrimitive`
            // throws on an object or array. This case wins over any `status`.
            item["on_list"]?.jsonPrimitive?.content ==
                "true" -> t("כבר ברשימה", "on a list")
            // Any status other than the three listed gives null, and no tag is shown.
            status == "have" -> t("יש בבית", "at home")
            status == "unsure" -> t("לבדוק", "check")
            status == "staple" -> t("בסיסי", "staple")
            else -> null
        }
        // The tag is drawn only when one of the cases above matched.
        tag?.let { Text(it, color = p.olive, style = Type.label) }
    }
}
