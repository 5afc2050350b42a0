/*
 * Draws a rounded card with a heading, a sentence carrying the Drive recipe count, an explanatory
 * paragraph and two text actions, stacked top to bottom. Every visible string is given to t as a
 * Hebrew and English pair. Colors come from the palette and text styles from Type. The first
 * action navigates to the review route, and the second records the dismissal in both welcomeSeen
 * and the stored preferences.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.uiPrefs
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

// Welcome card item in the Library list. Closing it sets the in-memory flag (welcomeSeen) and persists it in uiPrefs under welcomeKey.
@Composable
internal fun LazyItemScope.WelcomeCard(
    p: Palette,
    myDrive: Int,
    nav: NavHostController,
    welcomeSeen: MutableState<Boolean>,
    ctx: Context,
    welcomeKey: String,
) {
    val palette = p
    val context = ctx
    // The 20dp padding comes before clip and background, so it stays a transparent margin, while
    // the 18dp padding after them insets the content inside the filled rounded shape.
    Column(
        modifier = Modifier
            .padding(20.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(2.dp))
            .background(palette.paperDeep)
            .padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Eyebrow(t("ברוכה הבאה", "Welcome"), color = palette.accent)
        Spacer(Modifier.height(8.dp))
        // With myDrive of 42, the English line reads "All 42 of your Drive recipes are already
        // here".
        SerifText(
            t(
                "כל $myDrive המתכונים שלך מהדרייב כבר כאן",
                "All $myDrive of your Drive recipes are already here",
            ), style = Type.cardTitle
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = t(
                "העברנו את כולם בשבילך, עם התמונות והקובץ המקורי. אין צורך לאשר שום דבר. אם יש לך זמן, אפשר לעבור ולתקן מה שלא נכון.",
                "We brought them all over for you, with their photos and the original files. Nothing needs your approval. If you have time, you can look through them and fix anything that isn't right.",
            ), color = palette.inkSoft, style = Type.bodySmall
        )
        Spacer(Modifier.height(12.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Leaves welcomeSeen unchanged, so opening the review screen does not dismiss the
            // card.
            TextAction(t("לראות את המתכונים", "See the recipes")) { nav.navigate("review") }
            // Updates the in-memory state for the current UI, then writes the flag with apply(),
            // which saves to disk asynchronously without blocking the click.
            TextAction(
                t("סגירה", "Close"),
                color = palette.inkSoft,
            ) { welcomeSeen.value = true; context.uiPrefs().edit().putBoolean(welcomeKey, true).apply() }
        }
    }
}
