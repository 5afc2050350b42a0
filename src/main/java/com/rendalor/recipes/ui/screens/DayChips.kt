package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.ui.common.Chip
import java.time.LocalDate

// Next 7 days (today included) as selectable chips, labelled via dayLabel.
@Composable
private fun FlowRowScope.DayChips(lang: String, day: MutableState<LocalDate>) {
    (0..6).map { LocalDate.now().plusDays(it.toLong()) }.forEach { d ->
        Chip(dayLabel(d, lang), d == day.value) { day.value = d }
    }
}
