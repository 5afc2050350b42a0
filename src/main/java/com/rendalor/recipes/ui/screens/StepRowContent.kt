/*
 * Renders one recipe step as a row, with a 1-based step number beside the step text, using the
 * translation's entry at the same index when one exists. When the translation flags this index,
 * the original text is shown below a bilingual warning. Each of the step's timers becomes a chip.
 * Tapping a chip writes a new TimerRequest into the shared timerRequest state, so whatever
 * observes that state receives it.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.cooking.TimerRequest
import com.rendalor.recipes.data.Step
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.common.ContentDir
import com.rendalor.recipes.ui.common.minutesText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

@Composable
internal fun StepRowContent(
    index: Int,
    step: Step,
    translation: Translation?,
    version: Version,
    lang: String,
    recipeId: String,
    servings: MutableState<Double?>,
    timerRequest: MutableState<TimerRequest?>,
    palette: Palette,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp),
    ) {
        // Steps are shown 1-based; the same index + 1 is used for step and the fallback
        // timer label.
        Text(
            (index + 1).toString(),
            Modifier.width(44.dp),
            color = palette.accent,
            style = Type.numeral,
        )
        // Weight 1f gives the text column all the width left after the fixed 44 dp number column.
        Column(Modifier.weight(1f)) {
            // Falls back to step.text when there is no translation or it has no entry at this
            // index; for example, index 3 with a three-entry list shows step.text.
            Text(translation?.steps?.getOrNull(index) ?: step.text, color = palette.ink, style = Type.body)
            // A number changed in this step's translation: show the original step below it.
            if (translation != null && index in translation.flaggedSteps) {
                Spacer(Modifier.height(6.dp))
                Text(
                    t(
                        "⚠ בתרגום השתנה מספר. במקור:",
                        "⚠ A number changed in translation. The original:",
                    ),
                    color = palette.accent,
                    style = Type.label,
                )
                // The original text uses the version's language for direction rather than lang,
                // because it is the untranslated source wording.
                ContentDir(version.language) {
                    Text(step.text, color = palette.inkSoft, style = Type.body)
                }
            }
            if (step.timers.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (t in step.timers) {
                        // The chip shows the timer's own label if it has one, otherwise seconds /
                        // 60 formatted by minutesText, otherwise an empty string.
                        val label = t.label ?: (minutesText(t.seconds / 60, lang) ?: "")
                        TimerChip(label) {
                            // Each tap replaces any pending request. Servings is read when the
                            // chip is tapped, not at composition time. An unlabelled timer is
                            // named after its 1-based step in the display language.
                            timerRequest.value =
                                TimerRequest(
                                    label = t.label ?: tr(lang, "שלב ${index + 1}", "Step ${index + 1}"),
                                    seconds = t.seconds,
                                    recipeTitle = version.titleFor(lang),
                                    recipeId = recipeId,
                                    step = index + 1,
                                    servings = servings.value,
                                )
                        }
                    }
                }
            }
        }
    }
}
