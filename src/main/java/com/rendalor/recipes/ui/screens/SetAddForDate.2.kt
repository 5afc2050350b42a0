package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState

import java.time.LocalDate

/** Opens the add dialog for one specific date. */
private class SetAddForDate(
    private val date: LocalDate,
    private val addFor: MutableState<LocalDate?>,
) : () -> Unit {
    /**
     * Each instance captures its own date, so every day's button opens the dialog for that day
     * only.
     */
    override fun invoke() {
        addFor.value = date
    }
}
