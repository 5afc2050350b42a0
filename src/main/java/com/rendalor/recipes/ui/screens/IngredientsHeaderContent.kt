/*
 * Draws the ingredients title row with an optional servings stepper that reads and writes the
 * caller's servingsState. A null servings value means the recipe's own base yield is in use, so
 * the number shown and both buttons fall back to base. The factor parameter only picks the
 * number's colour here, so the caller must keep it in line with servings.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.formatQty
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import kotlin.ranges.coerceAtLeast

@Composable
internal fun IngredientsHeaderContent(
    base: Double?,
    palette: Palette,
    servingsState: MutableState<Double?>,
    factor: Double,
) {
    // Delegating through the passed MutableState means each button press writes to state the
    // caller owns and recomposes from.
    var servings by servingsState
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 24.dp, end = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the title take all leftover width, which pushes the stepper to the end
        // of the row.
        SerifText(
            text = t(he = "רכיבים", en = "Ingredients"),
            style = Type.title,
            modifier = Modifier.weight(1f),
        )
        // Servings stepper, shown only when the recipe states a base yield
        base?.let { b ->
            Text(
                text = t(he = "מנות", en = "Serves"),
                color = palette.inkSoft,
                style = Type.label,
            )

            // Starts from base while servings is still null; for example, if stepFor(b) is 1 and
            // servings is 1, then 1 − 1 = 0 is raised back to 1.
            IconButton(onClick = {
                // Never go below a single step
                servings = ((servings ?: b) - stepFor(b)).coerceAtLeast(stepFor(b))
            }) { Text(text = "−", color = palette.inkSoft) }

            // Shows base until the user changes servings; the accent colour marks any factor other
            // than exactly 1.0.
            Text(
                text = formatQty(servings ?: b),
                color = if (factor == 1.0) palette.ink else palette.accent,
                style = Type.heading,
            )

            // Adds one step with no upper limit.
            IconButton(onClick = {
                servings = (servings ?: b) + stepFor(b)
            }) {
                Text(
                    text = "+",
                    color = palette.inkSoft,
                )
            }
        }
    }
}
