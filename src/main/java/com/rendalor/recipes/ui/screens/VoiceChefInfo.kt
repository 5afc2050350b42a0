/*
 * Gives two composable lambdas: a serif title and a long body paragraph. Each is built from a
 * Hebrew string and an English string passed to t.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type

// Title and body of the voice chef explanation on the cooking screen.
object VoiceChefInfo {

    /**
     * Uses SerifText with Type.title rather than a plain Text.
     */
    internal val title: @Composable () -> Unit = {
        SerifText(t("השף הקולי", "The voice chef"), Type.title)
    }

    /**
     * The text is split into paragraphs by \n\n inside each string. It describes where the voice
     * goes, the "hey chef" wake mode and its clips of up to 6 seconds, tap-only mode and the Off
     * button. This code only states the 6-second limit and does not enforce it.
     */
    internal val text: @Composable () -> Unit = {
        Text(t("כשמדברים עם השף, הקול עובר דרך השרת שלנו ל-Gemini של Google, שעונה בקול.\n\nאם בוחרים \"היי שף\": כשהשף ישן, הטלפון מקשיב רק במסך הבישול, וכששומע דיבור שולח קטע קצר (עד 6 שניות) לבדיקה אם קראו לשף. הקטעים לא נשמרים.\n\n\"רק בלחיצה\": המיקרופון פתוח רק אחרי שלוחצים על השף.\n\nכפתור \"כיבוי\" בפס של השף סוגר את המיקרופון לגמרי.", "When you talk with the chef, your voice goes through our server to Google's Gemini, which answers out loud.\n\nWith \"hey chef\": while the chef is asleep the phone listens only on the cooking screen, and when it hears speech it sends a short clip (up to 6 seconds) to check whether you called the chef. Clips aren't kept.\n\n\"Only by tap\": the microphone opens only after you tap the chef.\n\nThe \"Off\" button on the chef's bar closes the microphone completely."), style = Type.body)
    }
}
