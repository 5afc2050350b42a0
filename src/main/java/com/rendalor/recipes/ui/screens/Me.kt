package com.rendalor.recipes.ui.screens

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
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
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette
import com.rendalor.recipes.ui.common.localNav
import com.rendalor.recipes.ui.common.localSnackbar
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Each entry is Hebrew name, English name, latitude, longitude (decimal degrees, west negative),
 * IANA zone id, then a flag that is true only for the two Asia/Jerusalem entries.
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
    val meV by repo.me.collectAsState()
    val all by repo.recipes.collectAsState()
    val posts by repo.posts.collectAsState()
    val pending by repo.pending.collectAsState(emptyList())
    val status by repo.status.collectAsState()
    val tokens by Graph.timers.all.collectAsState()
    // Recomputed only when the posts list instance changes.
    val postCovers = remember(posts) { coverMap(posts) }
    // Nothing renders until repo.me holds a user. The collectAsState calls above still subscribe,
    // so the screen recomposes when it arrives.
    val me = meV ?: return
    // Published and draft are tested separately, so a recipe with both counts in mine and in
    // drafts.
    val mine = all.filter { it.owner_id == me.id && it.published != null }
    val drafts = all.count { it.owner_id == me.id && it.draft != null }
    val saved = all.filter { it.saved }
    val ppick = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { repo.uploadAvatar(ctx, uri) }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 40.dp)) {
        item {
            Column {
                MeRow(t("תמונת פרופיל", "Profile photo")) {
                    ppick.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }
                MeRow(t("המתכונים שלי", "My recipes"), mine.size.toString()) {}
                MeRow(t("טיוטות", "Drafts"), drafts.toString()) { nav.navigate("drafts") }
                MeRow(t("שמורים", "Saved"), saved.size.toString()) { nav.navigate("saved") }
                if (tokens.isNotEmpty()) MeRow(t("טיימרים פעילים", "Active timers"), tokens.size.toString()) {}
                if (pending.isNotEmpty()) {
                    MeRow(t("ממתינים לסנכרון", "Waiting to sync"), pending.size.toString()) {}
                    Text(status.toString(), style = Type.label, color = c.inkSoft, modifier = Modifier.padding(horizontal = 20.dp))
                }
                MeRow(t("הגדרות", "Settings")) { nav.navigate("settings") }
            }
        }
        if (mine.isNotEmpty()) {
            item { SerifText(t("המתכונים שלי", "My recipes"), Type.heading, Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) }
            // Sorted by title in the current language. Keying by id keeps rows stable when the
            // order changes on a language switch.
            items(mine.sortedBy { it.title(lang) }, key = { it.id }) { r ->
                RecipeRow(r, postCovers[r.id]) { nav.navigate(Routes.recipe(r.id)) }
            }
        }
    }
}

@Composable private fun MeRow(label: String, value: String? = null, onClick: () -> Unit) {
    val c = localPalette.current
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SerifText(label, Type.heading, Modifier.weight(1f))
        if (value != null) Text(value, style = Type.label, color = c.inkSoft)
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
    var prefs by remember { mutableStateOf(listOf<JsonObject>()) }
    var devices by remember { mutableStateOf(listOf<JsonObject>()) }
    var budget by remember { mutableStateOf<JsonObject?>(null) }
    var voiceSettings by remember { mutableStateOf<JsonObject?>(null) }
    var banner by remember { mutableStateOf("") }
    var recalling by remember { mutableStateOf(false) }
    var apk by remember { mutableStateOf<JsonObject?>(null) }
    // Runs once per entry into composition. Each request is wrapped on its own, so a failure
    // leaves that field at its empty or null default without stopping the rest.
    LaunchedEffect(Unit) {
        runCatching { repo.api.get("/notifications/prefs") }.onSuccess {
            prefs = it["prefs"]?.jsonArray?.map { e -> e.jsonObject } ?: emptyList()
        }
        runCatching { repo.api.get("/me/devices") }.onSuccess {
            devices = it["devices"]?.jsonArray?.map { e -> e.jsonObject } ?: emptyList()
        }
        // Role is read from repo.me.value at this moment, not from the collected state. If the
        // user has not loaded yet, both admin requests are skipped and, with a Unit key, not
        // retried while this screen stays composed.
        if (repo.me.value?.role == "admin") {
            runCatching { repo.api.get("/ai/budget") }.onSuccess { budget = it }
        }
        if (repo.me.value?.role == "admin") {
            runCatching { repo.api.get("/voice/settings") }.onSuccess { voiceSettings = it }
        }
        runCatching { repo.api.get("/app/config") }.onSuccess {
            // as? yields null when "apk" is missing or not an object, which hides the version row.
            apk = it["apk"] as? JsonObject
        }
    }
    val snack = localSnackbar.current
    val exporter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch {
            // exportData failures are caught here and only reported through the snackbar.
            val ok = runCatching { repo.exportData(ctx, uri) }.isSuccess
            snack.showSnackbar(
                if (ok) { if (lang == "he") "הנתונים יוצאו" else "Data exported" }
                else { if (lang == "he") "הייצוא נכשל" else "Export failed" },
            )
        }
    }
    var ringtonePick by remember { mutableStateOf<Notifier.Sound?>(null) }
    var sounds by remember { mutableStateOf(Notifier.Sound.entries.associateWith { Notifier.soundName(ctx, it, lang) }) }
    val ringtoneLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        val target = ringtonePick ?: return@rememberLauncherForActivityResult
        if (r.resultCode == Activity.RESULT_OK) {
            // The picker returns a null URI when the user chooses silent; that null is passed on
            // to setSound unchanged.
            val uri = r.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            Notifier.setSound(ctx, target, uri)
            // All names are rebuilt, not just the target's, so every row reflects the current
            // lang.
            sounds = Notifier.Sound.entries.associateWith { Notifier.soundName(ctx, it, lang) }
        }
        // Cleared on both OK and cancel so a later result cannot reach a stale sound.
        ringtonePick = null
    }

    // Fire-and-forget: failures are swallowed and nothing here changes lang itself.
    fun patch(body: String) {
        scope.launch {
            runCatching { repo.call("PATCH", "/me", body) }
        }
    }

    /** A preference is on unless a matching row says otherwise. */
    fun enabled(kind: String, from: String? = null): Boolean {
        // With from == null only rows whose from_user_id is absent match, so global and per-user
        // settings never mix. toBoolean() is true only for "true" ignoring case; no row at all
        // means on.
        val row = prefs.firstOrNull { str(it, "kind") == kind && str(it, "from_user_id") == from }
        return row?.let { str(it, "enabled") }?.toBoolean() ?: true
    }

    fun setPref(kind: String, from: String?, on: Boolean) {
        scope.launch {
            runCatching {
                // The JSON is built by hand: kind goes in unquoted-escaped, so it must hold no
                // quote or backslash; on becomes a bare true/false. Example:
                // {"kind":"comment","from_user_id":…,"enabled":false}.
                val body = "{\"kind\":\"$kind\",\"from_user_id\":${Repo.q(from)},\"enabled\":$on}"
                repo.api.put("/notifications/prefs", body)
            }.onSuccess { prefs = it["prefs"]?.jsonArray?.map { e -> e.jsonObject } ?: prefs }
        }
    }

    val meV = me ?: return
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
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 48.dp)) {
        item { TopBar(t("הגדרות", "Settings"), { nav.popBackStack() }) }
        item {
            Column {
                MeRow(t("שפה", "Language"), if (lang == "he") "עברית" else "English") {
                    patch(if (lang == "he") """{"ui_language":"en"}""" else """{"ui_language":"he"}""")
                }
                MeRow(t("התראות", "Notifications")) { nav.navigate("notifications") }
            }
        }
        // These toggles act on the global row (from == null) for each kind.
        items(listKinds) { (kind, label) ->
            val on = enabled(kind)
            MeRow(label, if (on) t("פעיל", "On") else t("כבוי", "Off")) { setPref(kind, null, !on) }
        }
        item {
            Column {
                // Per-user notification rows
                prefs.filter { str(it, "from_user_id") != null }.forEach { p ->
                    val kind = str(p, "kind") ?: return@forEach
                    val from = str(p, "from_user_id")
                    // Falls back to the raw id when the user is not in usersById.
                    val who = from?.let { users[it] }?.name ?: from.orEmpty()
                    val on = enabled(kind, from)
                    MeRow("$who · $kind", if (on) t("פעיל", "On") else t("כבוי", "Off")) { setPref(kind, from, !on) }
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
                MeRow(t("מכשירים מחוברים", "Signed-in devices"), devices.size.toString()) {}
                MeRow(t("ייצוא נתונים", "Export data")) { exporter.launch("recipes.json") }
                if (meV.role == "admin") {
                    budget?.let { MeRow(t("תקציב AI", "AI budget"), str(it, "remaining")) {} }
                    voiceSettings?.let { MeRow(t("הגדרות קול", "Voice settings"), str(it, "voice")) {} }
                    if (banner.isNotEmpty()) Text(banner, style = Type.label, color = c.inkSoft, modifier = Modifier.padding(horizontal = 20.dp))
                }
                apk?.let { MeRow(t("גרסת אפליקציה", "App version"), str(it, "version")) {} }
            }
        }
    }
}

@Composable
fun NotificationsScreen() {
    val nav = localNav.current; val c = localPalette.current; val lang = localLang.current
    val repo = Graph.repo
    val n by repo.notifications.collectAsState()
    val users by repo.usersById.collectAsState()
    // Newest first.
    val all = n.sortedByDescending { it.created_at }
    // Checks only the notifications present at first composition. Items that arrive unread later
    // are not marked during this visit.
    LaunchedEffect(Unit) { if (n.any { it.read_at == null }) repo.enqueue("POST", "/notifications/read", """{"all":true}""", "read") }
    Column(Modifier.fillMaxSize()) {
        TopBar(t("התראות", "Notifications"), { nav.popBackStack() })
        if (all.isEmpty()) EmptyState(t("אין התראות", "No notifications"))
        LazyColumn {
            items(all, key = { it.id }) { item ->
                val who = item.actor_id?.let { users[it] }?.name
                MeRow(item.text(lang), who) { openNotification(item, nav) }
                if (item.read_at == null) Text("•", color = c.inkSoft, modifier = Modifier.padding(horizontal = 20.dp))
            }
        }
    }
}

/** Deep-link a notification to what it is about: a recipe, a live, a plan, a list, or the posts feed. */
fun openNotification(n: AppNotification, nav: NavHostController) {
    // A notification without entity_id opens nothing. An unknown entity is a no-op, and "post"
    // ignores the id and opens the feed tab.
    val route = n.entity_id ?: return
    when (n.entity) {
        "recipe" -> nav.navigate(Routes.recipe(route))
        "live" -> nav.navigate(Routes.live(route))
        "plan" -> nav.navigate(Routes.plan(route))
        "list" -> nav.navigate(Routes.list(route))
        "post" -> nav.navigate("home?tab=feed")
    }
}
