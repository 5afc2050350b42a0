/*
 * Builds the smart plan screen: a form item first, then, once a plan object is held, a summary
 * item, one row per plan entry and an apply-buttons item. All plan state lives in remembered
 * MutableStates created here and passed down, so the form, the result item and the buttons read
 * and write the same values. The accessor helpers at the top only read or assign a state's value.
 */
package com.rendalor.recipes.ui.screens

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.localNav
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette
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

fun setImportBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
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

private fun setImportEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
fun SmartPlanScreen() {
    val nav = localNav.current
    val palette = localPalette.current
    val lang = localLang.current
    val repo = Graph.repo
    val coroutineScope = rememberCoroutineScope()
    // Passed down as State rather than unwrapped, so each entry row reads the current map itself.
    val recipesById = repo.recipesById.collectAsState()
    // The coming Friday, or today if it is Friday.
    val nextFriday = remember {
        // Remembered without keys, so the date is fixed when the screen first composes. For
        // example, on a Wednesday it gives the Friday two days later.
        java.time.LocalDate.now().let { d ->
            var date = d
            // At most six steps: a Saturday advances six days to the next Friday.
            while (date.dayOfWeek != java.time.DayOfWeek.FRIDAY) {
                date = date.plusDays(1L)
            }
            date
        }
    }
    // These states are shared by the form, the result item and the apply buttons. By argument
    // position, prompt is the form's request, notes its guest count, planName its kind (starting
    // at shabbat), planDate its start day, planState its error text, json the proposal and entries
    // the warnings.
    val prompt = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val planName = remember { mutableStateOf("shabbat") }
    val planDate = remember { mutableStateOf(nextFriday) }
    val busy = remember { mutableStateOf(false) }
    val json = remember { mutableStateOf<JsonObject?>(null) }
    val entries = remember { mutableStateOf<List<String>>(emptyList()) }
    val planState = remember { mutableStateOf("") }
    // Starts true and goes only to the apply buttons.
    val result = remember { mutableStateOf(true) }
    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(t("תכנון שבת חכם", "Smart Shabbos plan"), onBack = { nav.popBackStack() })
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 20.dp)) {
            item {
                SmartPlanForm(lang, coroutineScope, repo, prompt, nextFriday, notes, planName, planDate, busy, planState, json, entries, palette)
            }
            // Summary, entries and actions appear only once a plan object is held.
            json.value?.let { smartPlan ->
                item {
                    // The returned content is invoked with this item scope and index 0.
                    SmartPlanResultItem(smartPlan, palette, entries)(this, 0)
                }
                // A plan without "entries" yields an empty list; an element that is not a JSON
                // object makes jsonObject throw.
                val planEntries = smartPlan["entries"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
                // No key is given, so rows are identified by their position within the entries.
                items(planEntries.size) { i ->
                    SmartPlanEntryRow(i, planEntries, nav, lang, palette, recipesById)
                }
                item {
                    // Shares busy, planName and planState with the form, so both see the same busy
                    // flag, plan kind and error text.
                    ApplyPlanButtons(coroutineScope, smartPlan, repo, nav, lang, result, busy, planName, planState)(this, 0)
                }
            }
        }
    }
}
