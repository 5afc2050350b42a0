package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.rendalor.recipes.data.StepTimer
import com.rendalor.recipes.data.Version

// Builds the tap handler for a step's timer.
internal fun timerTapAction(
    feedback: HapticFeedback,
    timer: StepTimer?,
    solveFrom: String,
    solveRefInput: Int,
    version: Version,
    unitLabel: String,
    solveRef: Double?,
    running: MutableState<Boolean>,
): () -> Unit = {
    runTimerTap(
        feedback, timer, solveFrom, solveRefInput, version, unitLabel, solveRef, running
    )
}
