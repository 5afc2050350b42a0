/*
 * Callback that stores its date in shared state when invoked, replacing any earlier value.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState

import java.time.LocalDate

internal class SetAddForDate(
    private val date: LocalDate,
    private val addFor: MutableState<LocalDate?>,
) : () -> Unit {

    override fun invoke() {
        addFor.value = date
    }
}
