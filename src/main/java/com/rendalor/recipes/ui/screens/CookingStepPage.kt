/*
 * Draws one step page of the cooking pager, from top to bottom: the page number, the step text, a
 * boxed list of the ingredient lines that step uses, and a row of timer chips. Page numbers start
 * at 1, so page N shows version.steps[N - 1]. Ingredient lines are formatted by lineOf with the
 * same translation, factor and lang as the rest of the page. Each chip's tap action comes from
 * timerTapAction, which also receives the shared timerReq state.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rendalor.recipes.cooking.StepIngredients
import com.rendalor.recipes.cooking.TimerRequest
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.minutesText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

internal class CookingStepPage(
    private val version: Version,
    private val page: Int,
    private val palette: Palette,
    private val translation: Translation?,
    private val factor: Double,
    private val lang: String,
    private val haptic: HapticFeedback,
    private val id: String,
    private val servings: Double?,
    private val timerReq: MutableState<TimerRequest?>,
) {
    @Composable
    operator fun invoke() {
        Column(Modifier.fillMaxWidth()) {
            // page must be between 1 and steps.size; page 0 would give index -1 and the steps
            // lookup would throw.
            val idx = page - 1
            val step = version.steps[idx]

            Text(
                page.toString(),
                style = Type.numeral.copy(fontSize = 64.sp, lineHeight = 64.sp),
                color = palette.accent,
            )
            Spacer(Modifier.height(16.dp))

            // Step text — the translated string unless that step is flagged, else the default
            val stepText = translation?.takeIf { idx !in it.flaggedSteps }?.steps?.getOrNull(idx)
                ?: step.text
            Text(stepText, style = Type.cookStep, color = palette.ink)

            // Per-step ingredients callout, as (group, line) index pairs.
            val stepId = version.id
            // The lookup is cached per version id and page, so recomposition does not recompute
            // the (group, line) pairs unless one of those changes.
            val stepRefs = remember(stepId, page) { StepIngredients.forStep(version, idx) }
            if (stepRefs.isNotEmpty()) {
                Spacer(Modifier.height(20.dp))
                Column(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(palette.paperDeep)
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    Eyebrow(t("בשלב הזה", "In this step"))
                    for ((gi, li) in stepRefs) {
                        // A pair that points past the groups or lines of this version is skipped,
                        // not shown as an empty bullet.
                        val line = version.groups.getOrNull(gi)?.lines?.getOrNull(li) ?: continue
                        Text(
                            "· ${lineOf(translation, factor, lang, gi, li, line)}",
                            style = Type.body.copy(fontSize = 19.sp, lineHeight = 28.sp),
                            color = palette.ink,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                }
            }

            if (step.timers.isNotEmpty()) {
                Spacer(Modifier.height(24.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    step.timers.forEach { t ->
                        val key = t.label ?: minutesText(t.seconds / 60, lang) ?: ""
                        // The tap action is rebuilt only when one of these keys changes, so each
                        // chip keeps a stable onClick across recompositions.
                        val onTap = remember(haptic, t, lang, page, version, id, servings) {
                            timerTapAction(haptic, t, lang, page, version, id, servings, timerReq)
                        }
                        TimerChip(
                            label = key,
                            onClick = onTap,
                        )
                    }
                }
            }
        }
    }
}
