package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState

import java.time.LocalDate

// Click handler of a day chip: makes that day the selected date.
internal class AddToPlanSelectDay(internal val day: LocalDate, internal val dateState: MutableState<LocalDate>) : () -> Unit {
    override fun invoke() {
        // Every chip compares against this state, so all day chips update their selection.
        dateState.value = day
    }
}
