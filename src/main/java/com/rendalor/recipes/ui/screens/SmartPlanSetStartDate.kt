package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Click handler that sets the smart plan start date to [date].
 */
class SmartPlanSetStartDate(
  private val date: LocalDate,
  private val startState: MutableState<LocalDate>,
) : () -> Unit {
  /**
   * The date is fixed at construction, so every click sets that same value.
   */
  override fun invoke() {
    startState.value = date
  }
}
