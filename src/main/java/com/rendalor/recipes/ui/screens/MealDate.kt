package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.ui.common.tr
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

// Labels an ISO date as today, yesterday or a localized weekday and date; returns the input unchanged if it can't be parsed.
fun mealDate(date: String, lang: String): String = runCatching {
    // Non-ISO input throws here and returns the raw string; "today" uses the device's default time
    // zone.
    val d = LocalDate.parse(date); val today = LocalDate.now()
    // Future dates and older days fall through to the weekday format.
    when (d) {
        today -> tr(lang, "היום", "Today")
        today.minusDays(1) -> tr(lang, "אתמול", "Yesterday")
        else -> d.format(DateTimeFormatter.ofPattern(if (lang == "he") "EEEE, d בMMM" else "EEEE d MMM", if (lang == "he") Locale("iw") else Locale.ENGLISH))
    }
}.getOrDefault(date)
