package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import com.rendalor.recipes.cooking.TimerRequest

import com.rendalor.recipes.data.StepTimer
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.common.tr

// Builds the tap handler for a step's timer.
internal fun timerTapAction(
    feedback: HapticFeedback,
    timer: StepTimer,
    solveFrom: String,
    solveRefInput: Int,
    version: Version,
    unitLabel: String,
    solveRef: Double?,
    running: MutableState<TimerRequest?>,
): () -> Unit = {
    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
    // Setting this state hands the timer off to whoever observes it.
    // step stays 1-based, like the page.
    running.value = TimerRequest(
        label = timer.label ?: tr(solveFrom, "שלב $solveRefInput", "Step $solveRefInput"),
        seconds = timer.seconds,
        recipeTitle = titleFor(version, solveFrom),
        recipeId = unitLabel,
        step = solveRefInput,
        servings = solveRef,
    )
}
