package com.rendalor.recipes.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.rendalor.recipes.data.ApiException
import com.rendalor.recipes.ui.theme.LightPalette
import com.rendalor.recipes.ui.theme.LocalLang
import java.io.IOException
import kotlin.math.roundToLong

/** The UI string in the current language: [he] for Hebrew, [en] for anything else. */
@Composable
fun t(he: String, en: String): String = tr(LocalLang.current, he, en)

/** [t] for code outside composition (coroutines, plain functions), with the language passed in. */
fun tr(lang: String, he: String, en: String): String = if (lang == "he") he else en

/** Hebrew count phrase: [one] alone for 1 ("מתכון אחד"), otherwise the number and [many]. */
fun countHe(n: Int, one: String, many: String): String = if (n == 1) one else "$n $many"

/** "25 min" / "25 דק'"; null when there is no time to show (null or not above zero). */
fun minutesText(min: Int?, lang: String): String? =
    if (min == null || min <= 0) null else "$min " + tr(lang, "דק'", "min")

/** A quantity with at most two decimals and no trailing zeros: 4.0 → "4", 2.5 → "2.5". */
fun formatQty(q: Double): String {
    val r = (q * 100).roundToLong() / 100.0
    return if (r % 1.0 == 0.0) r.toLong().toString() else r.toString()
}

/**
 * Text for a failed call: the server's message for a refused request, "no connection" for a
 * network failure, else the exception's own message.
 */
fun errorText(e: Throwable, lang: String): String = when (e) {
    is ApiException -> e.message
    is IOException -> tr(lang, "אין חיבור לשרת", "No connection")
    else -> e.message ?: tr(lang, "שגיאה", "Error")
}

@JvmName("errorTextOf")
fun Throwable.errorText(lang: String): String = errorText(this, lang)

/** A "#RRGGBB" signature colour; the app's default signature colour when it can't be read. */
fun parseColor(hex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(LightPalette.accent)

@JvmName("parseColorOf")
fun String.parseColor(): Color = parseColor(this)
