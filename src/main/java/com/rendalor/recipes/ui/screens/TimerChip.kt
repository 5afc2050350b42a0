/*
 * Draws a step's timer as a tappable pill: an outlined accent border, a timer icon and the label,
 * all in the palette's accent colour, with the tap passed straight to onClick.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type

/** A step's timer: a pill with its label that opens the timer sheet. */
@Composable
fun TimerChip(label: String, onClick: () -> Unit) {
    val p = LocalPalette.current
    // The Int argument is a percentage, so 50 percent corners make both ends fully round whatever
    // the chip's height.
    val shape = RoundedCornerShape(50)
    // Clipping before clickable keeps the ripple inside the pill, and padding after clickable
    // makes the whole padded area tappable.
    Row(
        Modifier.clip(shape).border(0.8.dp, p.accent, shape).clickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, since the label beside it already says what the chip is.
        Icon(Icons.Outlined.Timer, null, Modifier.size(16.dp), tint = p.accent)
        Spacer(Modifier.width(4.dp))
        Text(label, color = p.accent, style = Type.label)
    }
}
