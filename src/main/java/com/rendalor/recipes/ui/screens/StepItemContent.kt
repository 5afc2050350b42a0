/*
 * Renders one step row of a lazy list: the step at index i is drawn by StepRowContent inside a
 * ContentDir for contentLang. The servings and timerReq states are handed through to the row as
 * they are.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.cooking.TimerRequest
import com.rendalor.recipes.data.Step
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.common.ContentDir
import com.rendalor.recipes.ui.theme.Palette

internal class StepItemContent(
    private val items: List<Step>,
    private val contentLang: String,
    private val palette: Palette,
    private val trn: Translation?,
    private val version: Version,
    private val lang: String,
    private val id: String,
    private val servings: MutableState<Double?>,
    private val timerReq: MutableState<TimerRequest?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // If i is outside items, this throws, so the list's item count must match items.size.
        val step = items[i]
        ContentDir(contentLang) { StepRowContent(i, step, trn, version, lang, id, servings, timerReq, palette) }
    }
}
