/*
 * Builds the profile, settings and notifications screens on the shared repository held by Graph.
 * Each screen reads repository flows with collectAsState, so it redraws when new values are
 * published, and it sends changes back through repo.api, repo.call or repo.enqueue inside
 * coroutines. The settings screen fetches its server data once on entry into local state holders,
 * and the helpers below replace that state after each successful write. The notification
 * preference helpers settingsEnabled and setSettingsPref read and rewrite the same prefs list.
 * openNotification maps a notification to a navigation route.
 */
package com.rendalor.recipes.ui.screens

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.AppNotification
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.notify.Notifier
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.EmptyState
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.QuietButton
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette
import com.rendalor.recipes.ui.common.localNav
import com.rendalor.recipes.ui.common.localSnackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Fixed list of cities. Each entry has two display names, a latitude and longitude in degrees, a
 * time zone id and a boolean flag, in that order.
 */
val CITIES = listOf(
    City("לונדון", "London", 51.5074, -0.1278, "Europe/London", false),
    City("מנצ'סטר", "Manchester", 53.4808, -2.2426, "Europe/London", false),
    City("גייטסהד", "Gateshead", 54.9527, -1.6035, "Europe/London", false),
    City("אנטוורפן", "Antwerp", 51.2194, 4.4025, "Europe/Brussels", false),
    City("ירושלים", "Jerusalem", 31.7683, 35.2137, "Asia/Jerusalem", true),
    City("בני ברק", "Bnei Brak", 32.0807, 34.8338, "Asia/Jerusalem", true),
    City("ניו יורק", "New York", 40.7128, -74.0060, "America/New_York", false),
    City("לייקווד", "Lakewood", 40.0821, -74.2097, "America/New_York", false),
)

@Composable
fun MeScreen() {
    val nav = localNav.current; val c = localPalette.current; val lang = localLang.current
    val ctx = LocalContext.current
    val repo = Graph.repo; val scope = rememberCoroutineScope()
    val snack = localSnackbar.current
    val meV by repo.me.collectAsState()
    val recipes = repo.recipes.collectAsState()
    val posts by repo.posts.collectAsState()
    val pending = repo.pending.collectAsState(emptyList())
    val status = repo.status.collectAsState()
    val tokens = Graph.timers.all.collectAsState()
    // The cover map is rebuilt only when the posts list changes, not on every recomposition.
    val postCovers = remember(posts) { coverMap(posts) }
    val uploading = t("מעלה את התמונה…", "Uploading the photo…")
    // A null uri means no photo was picked, and then nothing happens.
    val ppick = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) AvatarPickedLambda(scope, repo, ctx, snack, uploading, lang)(uri)
    }
    // Nothing is drawn until the signed-in user has loaded. The state reads and the launcher above
    // still run first, so they stay subscribed and registered while the user is null.
    val me = meV ?: return
    val all = recipes.value
    // Only recipes owned by the user that have a published version are listed. A recipe that has
    // both a published version and a draft appears here and is also counted in drafts.
    val mine = all.filter { it.owner_id == me.id && it.published != null }
    val drafts = all.count { it.owner_id == me.id && it.draft != null }
    val saved = all.filter { it.saved }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 40.dp)) {
        item { MeItemContent(c, drafts, nav, saved, repo, ppick, me, mine, status, pending, tokens, recipes).run { invoke() } }
        if (mine.isNotEmpty()) {
            item { SerifText(t("המתכונים שלי", "My recipes"), Type.heading, Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) }
            // The non-null assertion cannot throw, because mine holds only recipes whose published
            // field is set. The sort uses the title in the current language, so the order can
            // change when the language changes.
            val sorted = mine.sortedBy { titleFor(it.published!!, lang) }
            // Keying by recipe id keeps each row's state attached to its recipe when the sorted
            // order shifts.
            items(sorted.size, key = { sorted[it].id }) { i -> MeRecipeItem(i, sorted, postCovers, nav) }
        }
    }
}

/**
 * A full-width tappable row followed by a hairline. The title takes all the free width, so the
 * optional trailing label sits at the far end.
 */
@Composable internal fun MeRow(title: String, trailing: String? = null, onClick: () -> Unit) {
    val c = localPalette.current
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SerifText(title, Type.heading, Modifier.weight(1f))
        if (trailing != null) Text(trailing, style = Type.label, color = c.inkSoft)
    }
    Hairline(Modifier.padding(horizontal = 20.dp))
}

@Composable
fun SettingsScreen() {
    val nav = localNav.current; val c = localPalette.current
    val lang = localLang.current
    val ctx = LocalContext.current
    val repo = Graph.repo; val scope = rememberCoroutineScope()
    val me by repo.me.collectAsState()
    val users by repo.usersById.collectAsState()
    val prefs = remember { mutableStateOf(listOf<JsonObject>()) }
    val devices = remember { mutableStateOf(listOf<JsonObject>()) }
    val budget = remember { mutableStateOf<JsonObject?>(null) }
    val voiceSettings = remember { mutableStateOf<JsonObject?>(null) }
    val geminiKey = remember { mutableStateOf("") }
    val savingKey = remember { mutableStateOf(false) }
    var banner by remember { mutableStateOf("") }
    var recalling by remember { mutableStateOf(false) }
    var apk by remember { mutableStateOf<JsonObject?>(null) }
    // Runs once each time the screen is entered. Each request is wrapped on its own, so one
    // failure does not stop the later ones. A failed load leaves the empty list or null default in
    // place, and a null default hides the matching admin section.
    LaunchedEffect(Unit) {
        runCatching { repo.api.get("/notifications/prefs") }.onSuccess {
            prefs.value = it["prefs"]?.jsonArray?.map { e -> e.jsonObject } ?: emptyList()
        }
        runCatching { repo.api.get("/me/devices") }.onSuccess {
            devices.value = it["devices"]?.jsonArray?.map { e -> e.jsonObject } ?: emptyList()
        }
        // The role is read at the moment the effect runs. If the user has not loaded yet, the
        // admin data is not fetched during this visit.
        if (repo.me.value?.role == "admin") {
            runCatching { repo.api.get("/ai/budget") }.onSuccess { budget.value = it }
        }
        if (repo.me.value?.role == "admin") {
            runCatching { repo.api.get("/voice/settings") }.onSuccess { voiceSettings.value = it }
        }
        runCatching { repo.api.get("/app/config") }.onSuccess {
            apk = it["apk"] as? JsonObject
        }
    }
    val snack = localSnackbar.current
    val exporter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        // exportSettings reports both the saved file and a failure through the snackbar.
        if (uri != null) scope.launch { exportSettings(repo, ctx, uri, snack, lang) }
    }
    // Holds the sound whose ringtone picker is open. The result callback ignores any result that
    // arrives while this is null.
    var ringtonePick by remember { mutableStateOf<Notifier.Sound?>(null) }
    // Keyed on lang, so the sound names are rebuilt in the new language when it changes.
    var sounds by remember(lang) { mutableStateOf(Notifier.Sound.entries.associateWith { Notifier.soundName(ctx, it, lang) }) }
    val ringtoneLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        val target = ringtonePick ?: return@rememberLauncherForActivityResult
        if (r.resultCode == Activity.RESULT_OK) {
            // This is null when the picker returns no uri, and the null is passed to setSound
            // unchanged.
            val uri = r.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            Notifier.setSound(ctx, target, uri)
            // All the names are recomputed after the change so the tapped row shows its new sound.
            sounds = Notifier.Sound.entries.associateWith { Notifier.soundName(ctx, it, lang) }
        }
        // Cleared whether the picker was confirmed or cancelled.
        ringtonePick = null
    }

    // This return comes after every remembered state and launcher, so those calls keep the same
    // order on each composition.
    val meV = me ?: return
    // The first value of each pair is the kind key sent to the server. The second is the row
    // label.
    val listKinds = listOf(
        "new_recipe" to t("מתכון חדש", "New recipe"),
        "made_it" to t("הכינו מתכון שלי", "Someone made my recipe"),
        "comment" to t("תגובות", "Comments"),
        "reaction" to t("תגובות מהירות", "Reactions"),
        "new_post" to t("פוסטים", "Posts"),
        "new_reel" to t("רילס", "Reels"),
        "new_story" to t("סטוריז", "Stories"),
        "live_started" to t("לייב מתחיל", "Live starting"),
        "live_reminder" to t("תזכורת לייב", "Live reminders"),
        "plan_shared" to t("תכנון שותף", "Shared plans"),
        "list_shared" to t("רשימת קניות שותפה", "Shared lists"),
        "tasting_request" to t("בקשת טעימה", "Tasting requests"),
    )
    val kindRows = SettingsItemRow(listKinds, scope, repo, c, prefs)
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 48.dp)) {
        item { SettingsTopBarItem(nav) }
        item { SettingsItemContent(nav, c, ctx, meV, scope, repo, lang).run { Content() } }
        // One row per kind, addressed by its index in listKinds.
        items(listKinds.size) { i -> kindRows.Item(this, i) }
        item {
            Column {
                // Per-user notification rows
                prefs.value.filter { str(it, "from_user_id") != null }.forEach { p ->
                    val kind = str(p, "kind") ?: return@forEach
                    val from = str(p, "from_user_id")
                    // Falls back to the raw user id when that user is not in the loaded users map.
                    val who = from?.let { users[it] }?.display_name ?: from.orEmpty()
                    val on = settingsEnabled(prefs, kind, from)
                    // A tap writes the opposite of the value currently shown.
                    MeRow("$who · $kind", if (on) t("פעיל", "On") else t("כבוי", "Off")) { setSettingsPref(scope, repo, prefs, kind, from, !on) }
                }
                Notifier.Sound.entries.forEach { sound ->
                    MeRow(sound.name, sounds[sound]) {
                        ringtonePick = sound
                        ringtoneLauncher.launch(
                            Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION),
                        )
                    }
                }
                MeRow(t("מכשירים מחוברים", "Signed-in devices"), devices.value.size.toString()) {}
                devices.value.forEach { d ->
                    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Shows the device name, or the device id when no name is given.
                        Text(str(d, "name") ?: str(d, "id").orEmpty(), Modifier.weight(1f), style = Type.body)
                        // The device in hand is not offered for removal: sign out does that.
                        if (str(d, "current") == "true") Text(t("המכשיר הזה", "This device"), style = Type.label, color = c.inkSoft)
                        else TextAction(t("הסרה", "Remove")) { scope.launch { deleteDevice(repo, d, devices).onFailure { snack.showSnackbar(errorText(it, lang)) } } }
                    }
                }
                // The value passed here is the suggested file name for the export.
                MeRow(t("ייצוא נתונים", "Export data")) { exporter.launch("recipes.json") }
                if (meV.role == "admin") {
                    budget.value?.let {
                        MeRow(t("תקציב AI", "AI budget"), str(it, "remaining")) {}
                        FlowRow(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // A cap_usd that is missing or not a number becomes 0.0.
                            BudgetChips(str(it, "cap_usd")?.toDoubleOrNull() ?: 0.0, scope, repo, snack, lang, budget)
                        }
                    }
                    voiceSettings.value?.let {
                        MeRow(t("הגדרות קול", "Voice settings"), str(it, "voice")) {}
                        FlowRow(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            SettingsChipRow(str(it, "cap_usd")?.toDoubleOrNull() ?: 0.0, scope, repo, snack, lang, voiceSettings)
                        }
                        Field(geminiKey.value, { v -> geminiKey.value = v }, t("מפתח Gemini", "Gemini key"), Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
                        Row(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            PrimaryButton(t("שמירת המפתח", "Save the key"), enabled = geminiKey.value.isNotBlank(), busy = savingKey.value) {
                                // Set before the coroutine starts, so the button shows as busy at
                                // once.
                                savingKey.value = true
                                scope.launch { saveVoiceKey(repo, geminiKey, snack, lang, voiceSettings, savingKey) }
                            }
                            if (str(it, "has_key") == "true") QuietButton(t("מחיקת המפתח", "Delete the key")) {
                                scope.launch { deleteVoiceKey(repo, voiceSettings) }
                            }
                        }
                    }
                    if (banner.isNotEmpty()) Text(banner, style = Type.label, color = c.inkSoft, modifier = Modifier.padding(horizontal = 20.dp))
                }
                // The server's newest version; a tap opens the update page, which compares it with the installed one.
                apk?.let { MeRow(t("גרסת אפליקציה", "App version"), str(it, "version_name")) { nav.navigate("update") } }
                // On the repo's own scope, so leaving this screen on sign-out does not cut it short.
                MeRow(t("יציאה מהחשבון", "Sign out")) { repo.scope.launch { signOut(repo) } }
            }
        }
    }
}

/**
 * Fire and forget: the PATCH result is discarded and any failure is swallowed by runCatching.
 */
internal fun settingsScreenPatch(scope: CoroutineScope, repo: Repo, body: String) {
    scope.launch {
        runCatching { repo.call("PATCH", "/me", body) }
    }
}

/** A preference is on unless a matching row says otherwise. */
internal fun settingsEnabled(prefs: State<List<JsonObject>>, kind: String, from: String? = null): Boolean {
    // The match needs both kind and from_user_id to be equal. With from null, only rows whose
    // from_user_id reads as null match, so per-user rows do not affect the general setting of the
    // same kind.
    val row = prefs.value.firstOrNull { str(it, "kind") == kind && str(it, "from_user_id") == from }
    // For example, the row kind "comment", enabled "false" gives false. A missing row or a missing
    // enabled field gives true. toBoolean turns only "true", in any letter case, into true.
    return row?.let { str(it, "enabled") }?.toBoolean() ?: true
}

internal fun setSettingsPref(scope: CoroutineScope, repo: Repo, prefs: MutableState<List<JsonObject>>, kind: String, from: String?, on: Boolean) {
    scope.launch {
        runCatching {
            // The body is assembled by string interpolation. kind and on are inserted as they are,
            // and from goes through Repo.q.
            val body = "{\"kind\":\"$kind\",\"from_user_id\":${Repo.q(from)},\"enabled\":$on}"
            // The server's reply replaces the whole list. If the reply has no prefs array, the
            // current list is kept. If the request fails, nothing changes, so the row keeps
            // showing its old value.
            repo.api.put("/notifications/prefs", body)
        }.onSuccess { prefs.value = it["prefs"]?.jsonArray?.map { e -> e.jsonObject } ?: prefs.value }
    }
}

@Composable
fun NotificationsScreen() {
    val nav = localNav.current; val c = localPalette.current; val lang = localLang.current
    val repo = Graph.repo
    val n by repo.notifications.collectAsState()
    val users = repo.usersById.collectAsState()
    // Newest first, ordered by created_at.
    val all = n.sortedByDescending { it.created_at }
    // Runs once per entry and checks the list as it stood at first composition. When any
    // notification is unread, a single request marks all of them read.
    LaunchedEffect(Unit) { if (n.any { it.read_at == null }) repo.enqueue("POST", "/notifications/read", """{"all":true}""", "read") }
    Column(Modifier.fillMaxSize()) {
        TopBar(t("התראות", "Notifications"), { nav.popBackStack() })
        // The LazyColumn below is still composed; it is simply empty.
        if (all.isEmpty()) EmptyState(t("אין התראות", "No notifications"))
        LazyColumn {
            items(all, key = { it.id }) { item -> NotificationItem(item, users, lang, c, nav) }
        }
    }
}

/** Deep-link a notification to what it is about: a recipe, a live, a plan, a list, or the posts feed. */
fun openNotification(n: AppNotification, nav: NavHostController) {
    // A notification with no entity_id opens nothing.
    val route = n.entity_id ?: return
    // A post goes to the feed tab without using the id. An entity value not listed here does
    // nothing.
    when (n.entity) {
        "recipe" -> nav.navigate(Routes.recipe(route))
        "live" -> nav.navigate(Routes.live(route))
        "plan" -> nav.navigate(Routes.plan(route))
        "list" -> nav.navigate(Routes.list(route))
        "post" -> nav.navigate("home?tab=feed")
    }
}
