/*
 * Renders the week navigation row for a lazy list item. Each arrow moves the week start by seven
 * days and writes it as an ISO string into the shared MutableState, so composables that read it
 * recompose. The header's own date never changes; a new week appears only when a header is built
 * with the new date.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

import java.time.LocalDate

/**
 * Week navigation header — previous / date range / next — followed by a hairline.
 */
internal class WeekHeader(
    private val weekStartState: MutableState<String>,
    private val date: LocalDate,
    private val palette: Palette,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Going back from a start on the 11th stores the 4th, in yyyy-MM-dd form.
            IconAction(
                Icons.AutoMirrored.Outlined.KeyboardArrowLeft,
                t("שבוע קודם", "Previous week"),
                onClick = {
                    weekStartState.value = date.minusDays(7).toString()
                }
            )
            // The end is start plus six days, so a week starting 29/12 reads "29/12 – 4/1",
            // unpadded and with no year.
            Text(
                "${date.dayOfMonth}/${date.monthValue} – ${date.plusDays(6).dayOfMonth}/${date.plusDays(6).monthValue}",
                Modifier.weight(1f), color = palette.ink, textAlign = TextAlign.Center,
                style = Type.heading,
            )
            // Mirrors the previous-week button, seven days forward.
            IconAction(
                Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                t("שבוע הבא", "Next week"),
                onClick = {
                    weekStartState.value = date.plusDays(7).toString()
                }
            )
        }
        // The divider is indented 20dp on each side, more than the row's 8dp.
        Hairline(Modifier.padding(horizontal = 20.dp))
    }
}
