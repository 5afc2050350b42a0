/*
 * Shows a step's text as a full-width title with a halo shadow, its direction taken from the
 * text's own content.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import com.rendalor.recipes.data.Step
import com.rendalor.recipes.ui.theme.Type

/**
 * weight(1f, fill = false) caps the title at the column's leftover height without forcing it to
 * fill that space, so a short step stays compact and its siblings keep their room.
 */
@Composable
internal fun ColumnScope.LiveRecipeStepTitle(step: Step, halo: Shadow) {
    // Long steps shrink between the two sizes to fit the remaining space.
    FitText(
        text = step.text,
        modifier = Modifier.fillMaxWidth().weight(1f, fill = false),
        maxSp = 25f,
        minSp = 15f,
        style = Type.body.copy(
            fontWeight = FontWeight.Medium,
            shadow = halo,
            textDirection = TextDirection.Content,
        ),
    )
}
