package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import kotlinx.coroutines.delay
import java.util.Locale

/** A countdown as "m:ss", or "h:mm:ss" from an hour up; part seconds count as whole ones. */
fun clock(ms: Long): String {
    val s = (ms.coerceAtLeast(0) + 999) / 1000
    return if (s >= 3600) String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
    else String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60)
}

/** Wall-clock time that recomposes its reader every [periodMs]. */
@Composable
fun rememberNow(periodMs: Long = 1000L): Long = produceState(System.currentTimeMillis(), periodMs) {
    while (true) {
        delay(periodMs)
        value = System.currentTimeMillis()
    }
}.value
