/*
 * Shows the permissions, language, units, Shabbos-location and quiet-hours rows of the settings
 * list as one lazy-list item, reading the current choices from the given user. Each chip tap sends
 * a small JSON patch through settingsScreenPatch using the held scope and repo. The class only
 * stores its dependencies, and Content must run inside a LazyItemScope such as a LazyColumn item.
 * No selection is kept locally: every highlight comes from user fields, so a chip shows as chosen
 * only once a new user value is passed in.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.CoroutineScope

class SettingsItemContent(
    private val nav: NavHostController,
    private val palette: Palette,
    private val context: Context,
    private val user: User,
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val lang: String
) {
    @Composable
    fun LazyItemScope.Content() {
        // The whole row is clickable and goes to the "permissions" route, so tapping the status
        // text on the right also navigates.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { nav.navigate("permissions") }
                .padding(horizontal = 20.dp, vertical = 14.dp),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            Text(
                t("הרשאות (התראות, מצלמה, שיחות)", "Permissions (notifications, camera, calls)"),
                Modifier.weight(1f), style = Type.body
            )
            // This check runs on every recomposition, so the label reflects permission state as of
            // the last recomposition, not live changes.
            val allGranted = allPermissionsGranted(context)
            Text(
                t(if (allGranted) "הכל מאושר" else "חסר משהו",
                    if (allGranted) "All set" else "Something's missing"),
                style = Type.label,
                color = if (allGranted) palette.olive else palette.accent
            )
        }
        Hairline(Modifier.padding(horizontal = 20.dp))
        Spacer(Modifier.height(16.dp))
        Eyebrow(t("שפה ויחידות", "Language & units"), Modifier.padding(horizontal = 20.dp))
        Row(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A null ui_language counts as Hebrew, so with nothing stored the Hebrew chip is
            // highlighted and English is not.
            Chip("עברית", (user.ui_language ?: "he") == "he") {
                settingsScreenPatch(scope, repo, "{\"ui_language\":\"he\"}")
            }
            Chip("English", user.ui_language == "en") {
                settingsScreenPatch(scope, repo, "{\"ui_language\":\"en\"}")
            }
            Spacer(Modifier.width(16.dp))
            // Units work the same way: null highlights Metric, and US is selected only when the
            // value is exactly "us".
            Chip(t("מטרי", "Metric"), (user.units ?: "metric") == "metric") {
                settingsScreenPatch(scope, repo, "{\"units\":\"metric\"}")
            }
            Chip(t("אמריקאי", "US"), user.units == "us") {
                settingsScreenPatch(scope, repo, "{\"units\":\"us\"}")
            }
        }
        Spacer(Modifier.height(20.dp))
        Eyebrow(t("מיקום לזמני שבת", "Location for Shabbos times"), Modifier.padding(horizontal = 20.dp))
        Text(
            t("לפי המיקום לא נשלחות התראות בשבת ובחג.",
                "No notifications are sent during Shabbos and Yom Tov at this location."),
            Modifier.padding(horizontal = 20.dp),
            style = Type.bodySmall, color = palette.inkSoft
        )
        Spacer(Modifier.height(8.dp))
        // FlowRow wraps the location chips onto extra lines when they overflow the width, keeping
        // 8dp gaps both ways.
        FlowRow(
            Modifier.padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) { CityChips(lang, user, scope, repo) }
        Spacer(Modifier.height(20.dp))
        Eyebrow(t("שעות שקטות", "Quiet hours"), Modifier.padding(horizontal = 20.dp))
        Row(
            Modifier.padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Hours are whole numbers on a 24-hour clock, and a range may cross midnight, as in 23
            // to 7. A stored pair such as 21 and 6 highlights neither preset chip.
            Chip(t("23:00–07:00", "23:00–07:00"), user.quiet_from == 23 && user.quiet_to == 7) {
                settingsScreenPatch(scope, repo, "{\"quiet_from\":23,\"quiet_to\":7}")
            }
            Chip(t("22:00–08:00", "22:00–08:00"), user.quiet_from == 22 && user.quiet_to == 8) {
                settingsScreenPatch(scope, repo, "{\"quiet_from\":22,\"quiet_to\":8}")
            }
            // "None" is selected whenever quiet_from is null, whatever quiet_to holds, and its
            // patch clears both fields together.
            Chip(t("ללא", "None"), user.quiet_from == null) {
                settingsScreenPatch(scope, repo, "{\"quiet_from\":null,\"quiet_to\":null}")
            }
        }
        Spacer(Modifier.height(20.dp))
        // This label is the last element of the item, and the 20dp spacer above separates it from
        // the quiet-hours chips.
        Eyebrow(t("התראות", "Notifications"), Modifier.padding(horizontal = 20.dp))
    }
}
