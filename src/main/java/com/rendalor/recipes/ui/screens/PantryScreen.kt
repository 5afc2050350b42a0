/*
 * Shows the pantry items sorted by their label in the current language, each with one chip per
 * state from PANTRY_STATES. Tapping a chip goes through setPantryState, which queues a PATCH and
 * writes the changed item locally. Below, shopping lists are split on their `sharing` value: own
 * lists first, sorted, then the family lists. A header can open an inline form that POSTs a new
 * family list and opens it. ListsRow shows one list with its count of unchecked items.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Kitchen
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.PantryItem
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.ShoppingList
import com.rendalor.recipes.data.json
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.SectionHeader
import com.rendalor.recipes.ui.common.StatusLine
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.localNav
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject

/**
 * Each entry pairs a stored state value with its Hebrew and English labels, and this order is the
 * chip order.
 */
private val PANTRY_STATES = listOf("at_home" to ("בבית" to "At home"), "staple" to ("בסיסי" to "Staple"), "out" to ("נגמר" to "Out"))

/** What is at home, each item's state, a scan, and the shopping lists: mine first, then the shared ones. */
@Composable
fun PantryScreen() {
    val nav = localNav.current
    val p = localPalette.current
    val lang = localLang.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    val pantry by repo.pantry.collectAsState()
    val lists by repo.lists.collectAsState()
    // Controls whether the create-list form is shown.
    val newShared = remember { mutableStateOf(false) }
    val title = remember { mutableStateOf("") }
    // Set only by a failed create request.
    val error = remember { mutableStateOf<String?>(null) }
    // Only lists with sharing exactly "family" count as shared, and every other value goes to
    // `mine`. E.g. "family", "private", "family" gives two shared lists and one of mine.
    val (shared, mine) = lists.partition { it.sharing == "family" }

    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(t("מזווה", "Pantry"), { nav.popBackStack() }) {
            // This route is given as a plain string, not through Routes.
            IconAction(Icons.Outlined.Kitchen, t("סריקה", "Scan")) { nav.navigate("pantry-scan") }
        }
        LazyColumn(Modifier.weight(1f)) {
            // The empty message replaces only the item rows. The list sections below are still
            // shown.
            if (pantry.isEmpty()) item {
                StatusLine(t("המזווה ריק. סריקה של המקרר ממלאת אותו.", "The pantry is empty. A scan of the fridge fills it."), Modifier.padding(20.dp))
            }
            // Sorted again on each recomposition. Keys are item ids, so each id must be unique
            // within the LazyColumn.
            items(pantry.sortedBy { it.label(lang) }, key = { it.id }) { item ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Items in the "out" state are drawn in the softer ink.
                    Text(item.label(lang), Modifier.weight(1f), style = Type.body, color = if (item.state == "out") p.inkSoft else p.ink)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // A chip is selected when the item's state equals its value. An item whose
                        // state is not in the table shows no chip selected.
                        PANTRY_STATES.forEach { (state, label) ->
                            Chip(if (lang == "he") label.first else label.second, item.state == state, p.olive) { setPantryState(repo, item, state) }
                        }
                    }
                }
                Hairline(Modifier.padding(horizontal = 20.dp))
            }
            item { SectionHeader(t("רשימות קניות", "Shopping lists")) }
            // Keys here and in the shared list below are list ids. Because `partition` splits the
            // lists into two disjoint parts, an id appears in only one of the two sections.
            items(mine.sortedWith(DefaultFirstComparator()), key = { it.id }) { ListsRow(it) }
            item { ListsViewPrivateNote(p)(this) }
            // Receives the holder that decides whether the form below is shown.
            item { ListsViewSharedHeader(newShared)(this) }
            if (newShared.value) item {
                Row(Modifier.padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                    Field(title.value, { title.value = it }, "", Modifier.weight(1f), placeholder = t("שם הרשימה", "List name"))
                    TextAction(t("יצירה", "Create")) {
                        // Input is trimmed, e.g. "  Weekend  " becomes "Weekend". Blank input
                        // returns from the click without sending anything.
                        val name = title.value.trim().ifEmpty { return@TextAction }
                        scope.launch {
                            // `sharing` is fixed to "family", and the name goes through Repo.q.
                            runCatching { repo.call("POST", "/lists", """{"title":${Repo.q(name)},"sharing":"family"}""") }
                                .onSuccess { r ->
                                    newShared.value = false
                                    // The title and the form flag are reset before navigating, so
                                    // the form is closed when the user comes back.
                                    title.value = ""
                                    // The new list's id is read from `list.id` in the response.
                                    nav.navigate(Routes.list(r["list"]!!.jsonObject.str("id")!!))
                                }
                                .onFailure { error.value = it.errorText(lang) }
                        }
                    }
                }
                // The error text appears only while the form is open.
                error.value?.let { Text(it, Modifier.padding(horizontal = 20.dp), color = p.accent, style = Type.bodySmall) }
            }
            // The empty note appears only when there are no family lists.
            if (shared.isEmpty()) item { ListsViewEmptyNote(p)(this) }
            items(shared, key = { it.id }) { ListsRow(it) }
        }
    }
}

@Composable
private fun ListsRow(list: ShoppingList) {
    val nav = localNav.current
    // Counts the unchecked items only.
    val open = list.items.count { !it.checked }
    Column(Modifier.fillMaxWidth().clickable { nav.navigate(Routes.list(list.id)) }.padding(horizontal = 20.dp, vertical = 12.dp)) {
        Text(list.title, style = Type.body)
        // Exactly one gives the singular text. Zero gives "0 items".
        StatusLine(if (open == 1) t("פריט אחד", "1 item") else t("$open פריטים", "$open items"))
    }
    Hairline(Modifier.padding(horizontal = 20.dp))
}

/**
 * The state value comes from PANTRY_STATES and is inserted into the JSON body without quoting
 * through Repo.q.
 */
private fun setPantryState(repo: Repo, item: PantryItem, state: String) =
    repo.enqueue("PATCH", "/pantry/${item.id}", """{"state":"$state"}""", "pantry") {
        // The local copy keeps every other field of the item and replaces only its state.
        repo.putLocal("pantry", item.id, json.encodeToJsonElement(PantryItem.serializer(), item.copy(state = state)))
    }
