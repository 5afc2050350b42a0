/*
 * Renders a planning form inside a lazy list item. It has a free-text request, a digits-only guest
 * count, chips that choose the plan kind, and a row of the next 21 days for picking the start
 * date. Every input lives in caller-owned MutableState values, which the form only reads and
 * writes. The submit button sets busy, clears the error, computes the range's last day and
 * launches smartPlanRequest in the given scope, handing it those same states.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

@Composable
internal fun LazyItemScope.SmartPlanForm(
    lang: String,
    scope: CoroutineScope,
    repo: Repo,
    requestState: MutableState<String>,
    nextFriday: LocalDate,
    guestsState: MutableState<String>,
    kindState: MutableState<String>,
    startState: MutableState<LocalDate>,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String>,
    proposalState: MutableState<JsonObject?>,
    warningsState: MutableState<List<String>>,
    palette: Palette,
) {
    Field(
        value = requestState.value, onValueChange = { requestState.value = it },
        label = t("מה צריך?", "What do you need?"), singleLine = false, minLines = 3,
        placeholder = t("שבת ל-14, בשרי, משהו קליל לסעודה שלישית", "Shabbos for 14, meat, something light for seudah shlishis")
    )
    Spacer(Modifier.height(12.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Bottom) {
        // Non-digit characters are dropped on every edit, so typing "1 4" stores "14", and
        // clearing the field leaves an empty string.
        Field(
            value = guestsState.value, onValueChange = { guestsState.value = it.filter(Char::isDigit) },
            label = t("סועדים", "Guests"), modifier = Modifier.width(110.dp), keyboardType = KeyboardType.Number
        )
        // Choosing Shabbos also resets the start date to the caller-supplied nextFriday.
        Chip(t("שבת", "Shabbos"), selected = kindState.value == "shabbat", onClick = {
            kindState.value = "shabbat"; startState.value = nextFriday
        })
        // Choosing Week moves the start to sundayOf applied to tomorrow's date, not today's.
        Chip(t("שבוע", "Week"), selected = kindState.value == "week", onClick = {
            kindState.value = "week"; startState.value = sundayOf(LocalDate.now().plusDays(1))
        })
        // Choosing Event changes only the kind and keeps the currently selected start date.
        Chip(t("אירוע", "Event"), selected = kindState.value == "event", onClick = { kindState.value = "event" })
    }
    Spacer(Modifier.height(8.dp))
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // These are 21 dates, today through today plus 20, built from LocalDate.now() each time
        // this row content runs.
        val days = (0..20).map { LocalDate.now().plusDays(it.toLong()) }
        // The key and content type for each item are derived from this same days list by index,
        // and each chip receives its index i.
        items(days.size, key = SmartPlanItemKey({ it.toString() }, days), contentType = SmartPlanItemContentType(SmartPlanDaysNoContentType, days)) { i ->
            SmartPlanDayChip(days, lang, startState).invoke(this, i)
        }
    }
    Spacer(Modifier.height(16.dp))
    // The button stays disabled while the request is empty or only whitespace.
    PrimaryButton(
        text = t("להציע תפריט מהספרייה", "Suggest a menu from the library"), modifier = Modifier.fillMaxWidth(),
        enabled = requestState.value.isNotBlank(), busy = busyState.value, onClick = {
            busyState.value = true; errorState.value = ""
            // Last day of the planned range
            val anchor = when (kindState.value) {
                "shabbat" -> startState.value.plusDays(1)
                "week" -> startState.value.plusDays(6)
                else -> startState.value
            }
            scope.launch {
                // The anchor is fixed before launching. A week starting on the 7th gives the 13th,
                // a shabbat start of the 4th gives the 5th, and an event gives the start itself.
                smartPlanRequest(
                    repo, anchor, lang, requestState, startState, kindState, guestsState,
                    proposalState, warningsState, errorState, busyState,
                )
            }
        },
    )
    // The error appears only while errorState is non-empty. The button clears it on each submit.
    if (errorState.value.isNotEmpty()) {
        Text(errorState.value, color = palette.accent, style = Type.bodySmall)
    }
}
