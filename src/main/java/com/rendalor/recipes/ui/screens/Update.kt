/*
 * Checks whether a newer build of the app has been published, lets the user download and install
 * it, and lets an admin announce the release. On first composition a one-shot effect fetches
 * /app/config and keeps its "apk" object. The headline, detail line, notes and buttons are all
 * derived from that object and from the installed package info. Download progress and install
 * outcome come from Updater.state, which the screen only observes. The update button passes the
 * url and sha256 to Updater.downloadAndInstall, and the admin card posts the edited notes to
 * /admin/announce-update and reports the result in a snackbar.
 */
package com.rendalor.recipes.ui.screens

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.pm.PackageInfoCompat
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

@Composable
fun UpdateScreen() {
    val nav = LocalNav.current
    val palette = LocalPalette.current
    val lang = LocalLang.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snack = LocalSnackbar.current
    val me by Graph.repo.me.collectAsState()
    val state by Updater.state.collectAsState()

    // apk stays null until the config request succeeds with an "apk" object. A failed request or a
    // non-object response leaves it null, so no update is offered and the admin card stays hidden.
    var apk by remember { mutableStateOf<JsonObject?>(null) }
    var loading by remember { mutableStateOf(true) }
    // Seeded once from the server notes, then owned by the admin text field. Edits here are only
    // sent by the announce button and never change the "What's new" text, which reads apk
    // directly.
    var notes by remember { mutableStateOf("") }
    var pushing by remember { mutableStateOf(false) }

    // Keyed on Unit, so the config is fetched once each time the screen enters composition, not on
    // every recomposition. loading is cleared after success and failure alike, so the headline
    // cannot stay on "Checking…".
    LaunchedEffect(Unit) {
        runCatching { Graph.repo.api.get("/app/config") }.onSuccess {
            apk = (it as? JsonObject)?.get("apk") as? JsonObject
            notes = apk?.let { a -> str(a, "notes") } ?: ""
        }
        loading = false
    }

    // The installed version, as the package manager knows it.
    val installed = remember { context.packageManager.getPackageInfo(context.packageName, 0) }
    // A version_code of "42" gives 42L, while "4.2" or a missing key gives null.
    val remoteCode = apk?.let { str(it, "version_code") }?.toLongOrNull()
    // An update counts only when version_code parses as an integer above the installed one. A
    // missing, non-numeric or equal value reads as "latest version".
    val updateAvailable = remoteCode != null && remoteCode > PackageInfoCompat.getLongVersionCode(installed)

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        TopBar(t("עדכון האפליקציה", "App update"), { nav.popBackStack() })

        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(12.dp))
            Box(
                Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(if (updateAvailable) palette.accent else palette.paperDeep),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.SystemUpdate,
                    contentDescription = null,
                    tint = if (updateAvailable) Color.White else palette.inkSoft,
                    modifier = Modifier.size(30.dp),
                )
            }
            Spacer(Modifier.height(16.dp))

            // loading is checked first because apk is still null while loading, which makes
            // updateAvailable false and would otherwise briefly show "latest version".
            val headline = when {
                loading -> t("בודקת…", "Checking…")
                updateAvailable -> t("יש גרסה חדשה", "A new version is here")
                else -> t("יש לך את הגרסה האחרונה", "You have the latest version")
            }
            SerifText(headline, Type.display)
            Spacer(Modifier.height(8.dp))

            val newest = apk?.let { str(it, "version_name") }
            // Missing fields drop their whole segment. With version_name "1.4" and size_mb "12",
            // the text after "Yours: " and the installed name reads " · Newest: 1.4 · 12 MB".
            val detail = buildString {
                append(t("אצלך: ", "Yours: "))
                append(installed.versionName)
                if (newest != null) {
                    append(t(" · החדשה: ", " · Newest: "))
                    append(newest)
                }
                val size = apk?.let { str(it, "size_mb") }
                if (size != null) {
                    append(" · "); append(size); append(" MB")
                }
            }
            Text(detail, style = Type.label, color = palette.inkSoft)

            // Missing or blank notes hide the whole section, spacers included.
            val changeNotes = apk?.let { str(it, "notes") }?.takeIf { it.isNotBlank() }
            if (changeNotes != null) {
                Spacer(Modifier.height(20.dp))
                Eyebrow(t("מה חדש", "What's new"))
                Spacer(Modifier.height(8.dp))
                Text(
                    changeNotes,
                    style = Type.body,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(palette.paperDeep)
                        .padding(16.dp),
                )
            }

            Spacer(Modifier.height(24.dp))
            // Only the three listed states draw anything here, and any other Updater state leaves
            // this area empty.
            when (val s = state) {
                is Updater.State.Downloading -> {
                    val p = s.progress
                    // Progress is treated as a 0..1 fraction, so p = 0.37 shows "37%".
                    Text(t("מורידה… ", "Downloading… ") + "${(p * 100).toInt()}%", style = Type.bodySmall)
                    Spacer(Modifier.height(8.dp))
                    Box(
                        Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(50)).background(palette.stone),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // With p = 0.37 the bar fills 37% of the track. The 0.02 floor keeps a
                        // sliver visible at 0%, and values above 1 are capped to the full track.
                        Box(
                            Modifier.fillMaxWidth(p.coerceIn(0.02f, 1f)).height(8.dp).clip(RoundedCornerShape(50))
                                .background(palette.accent),
                        )
                    }
                }
                is Updater.State.Installing -> Text(
                    t("פותחת את ההתקנה… לאשר \"עדכון\"", "Opening the installer… tap \"Update\""),
                    style = Type.bodySmall,
                )
                is Updater.State.Failed -> Text(
                    t("העדכון לא הצליח: ", "The update didn't work: ") + s.message,
                    style = Type.bodySmall,
                    color = palette.accent,
                )
                else -> {}
            }
            Spacer(Modifier.height(12.dp))
        }

        // Hidden while a download or install is running, so repeated taps cannot start a second
        // download. After Failed the button shows again, which allows a retry.
        if (updateAvailable && state !is Updater.State.Downloading && state !is Updater.State.Installing) {
            // Read during composition rather than remembered, so it reflects the current grant
            // whenever the screen recomposes.
            val canInstall = context.packageManager.canRequestPackageInstalls()
            PrimaryButton(
                if (canInstall) t("עדכון עכשיו", "Update now") else t("לאשר התקנה מהאפליקציה", "Allow installing from the app"),
                Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
            ) {
                if (!canInstall) {
                    // Without the install-unknown-apps grant, the button opens that system
                    // settings page for this package instead of downloading.
                    context.startActivity(
                        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")),
                    )
                } else {
                    scope.launch {
                        // apk is non-null here because updateAvailable requires it. The "url"
                        // value is asserted present, while sha256 is passed even if null. The
                        // coroutine belongs to the composition scope, so it is cancelled if the
                        // screen leaves composition.
                        Updater.downloadAndInstall(context, str(apk!!, "url")!!, str(apk!!, "sha256"))
                    }
                }
            }
        }

        // Requires both the admin role and a loaded apk object, so the card never shows while
        // loading or when the config had no apk.
        if (me?.role == "admin" && apk != null) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 12.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(palette.paperDeep)
                    .padding(16.dp),
            ) {
                Eyebrow(t("למנהל · לשלוח לכולן", "Admin · tell everyone"))
                Spacer(Modifier.height(8.dp))
                Field(
                    notes, { notes = it }, "",
                    singleLine = false, maxLines = 2,
                    placeholder = t("מה חדש בגרסה (יופיע בהתראה ובדף הזה)", "What's new (shown in the notification and on this page)"),
                )
                Spacer(Modifier.height(10.dp))
                PrimaryButton(
                    t("לשלוח התראה על גרסה ", "Announce version ") + (apk?.let { str(it, "version_name") } ?: ""),
                    Modifier.fillMaxWidth(),
                    busy = pushing,
                ) {
                    // Set before launching so the button shows as busy immediately.
                    pushing = true
                    scope.launch {
                        runCatching {
                            // The body carries one "notes" field holding the current text of the
                            // admin field.
                            Graph.repo.api.post("/admin/announce-update", """{"notes":${Repo.q(notes)}}""")
                        }
                            .onSuccess { snack.showSnackbar(tr(lang, "נשלח ל-${str(it, "sent_to")}", "Sent to ${str(it, "sent_to")}")) }
                            .onFailure { snack.showSnackbar(errorText(it, lang)) }
                        // Runs after either outcome. Because showSnackbar suspends until the
                        // snackbar is dismissed or times out, the button stays busy while the
                        // message is visible.
                        pushing = false
                    }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}
