package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.localNav
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

fun readImportName(state: MutableState<String>): String {
    return state.value
}

fun readImportNotes(state: MutableState<String>): String {
    return state.value
}

private fun readImportBusy(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun setImportBusy(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun readImportMessage(state: MutableState<String?>): String? {
    return state.value
}

fun readImportUri(state: MutableState<Uri?>): Uri? {
    return state.value
}

fun readImportEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setImportEnabled(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun startImport(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    repo: Repo,
    controller: NavHostController,
    lang: String,
    rows: SnapshotStateList<ImportRow>,
    context: Context,
    uri: MutableState<Uri?>,
    notes: MutableState<String>,
    saveEnabled: MutableState<Boolean>,
    status: MutableState<String?>
) {
    setImportBusy(busy, true)
    // Clearing the previous error first means a stale message never shows beside a new attempt.
    setImportMessage(message, null)
    scope.launch {
        try {
            var str = null as String?
            val recipe = context.contentResolver.query(readImportUri(uri) as Uri, null, null, null, null)
            recipe.use { cursor ->
                val columnIndex = cursor?.getColumnIndex("_display_name") ?: -1
                if (cursor != null && columnIndex >= 0 && cursor.moveToFirst()) {
                    str = cursor.getString(columnIndex)
                }
            }
            // Blank notes are sent as null rather than an empty string.
            repo.importRecipeFromUri(readImportUri(uri) as Uri, readImportNotes(notes).ifBlank { null }, str)
            // Rows are rebuilt from the full recipe snapshot taken after the import, not only the
            // recipes just parsed, and every row starts checked.
            val list = repo.allRecipesSnapshot()
            // The state list and save flag are changed on the main thread; the status message
            // below is set from the launching coroutine's context.
            withContext(Dispatchers.Main) {
                rows.clear()
                rows.addAll(list.map { ImportRow(it, true) })
                setImportEnabled(saveEnabled, true)
            }
            val message2 = tr(lang, "נמצאו ${list.size} מתכונים. סמן מה לשמור:", "Parsed ${list.size} recipe(s). Check what to save:")
            setImportMessage(status, message2)
        } catch (t: Throwable) {
            val str2 = "Error: ${t.message}"
            message.value = str2
        } finally {
            setImportBusy(busy, false)
        }
    }
}

@Composable
fun SmartPlanScreen() {
    val nav = localNav.current
    val palette = localPalette.current
    val lang = localLang.current
    val repo = Graph.repo
    val coroutineScope = rememberCoroutineScope()
    val recipesById = repo.recipesById.collectAsState()
    // The coming Friday, or today if it is Friday.
    val nextFriday = remember {
        java.time.LocalDate.now().let { d ->
            var date = d
            // At most six steps: a Saturday advances six days to the next Friday.
            while (date.dayOfWeek != java.time.DayOfWeek.FRIDAY) {
                date = date.plusDays(1L)
            }
            date
        }
    }
    val prompt = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val planName = remember { mutableStateOf("shabbat") }
    val planDate = remember { mutableStateOf(nextFriday) }
    val busy = remember { mutableStateOf(false) }
    val json = remember { mutableStateOf<JsonObject?>(null) }
    val entries = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val planState = remember { mutableStateOf<String?>(null) }
    val result = remember { mutableStateOf(true) }
    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(t("תכנון שבת חכם", "Smart Shabbos plan"), onBack = { nav.popBackStack() })
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 20.dp)) {
            item {
                smartPlanInputs(lang, coroutineScope, repo, prompt, nextFriday, notes, planName, planDate, busy, planState, json, entries, palette)
            }
            // Summary, entries and actions appear only once a plan object is held.
            json.value?.let { smartPlan ->
                item {
                    smartPlanSummary(smartPlan, palette, entries)
                }
                // A plan without "entries" yields an empty list; an element that is not a JSON
                // object makes jsonObject throw.
                val planEntries = smartPlan["entries"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
                items(planEntries) { entry ->
                    smartPlanEntryRow(entry, nav, lang, palette, recipesById)
                }
                item {
                    smartPlanActions(coroutineScope, smartPlan, repo, nav, lang, result, busy, planName, planState)
                }
            }
        }
    }
}
