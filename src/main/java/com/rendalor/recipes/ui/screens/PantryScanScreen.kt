/*
 * Holds all pantry-scan state as remembered Compose state inside PantryScanScreen and hands the
 * holders, or setters for them, to PantryScanItemContent and IdeasSection. Both are composed as
 * items of one LazyColumn. While aiResult is null, the list holds only that first item. Once
 * aiResult is set, the list gains the result sections, built from its "can_make" and "almost"
 * arrays, then the ideas section and one row per idea. PantryIngReview is separate from this flow:
 * it draws one bordered row per IngListItem and reports removals by index.
 */
package com.rendalor.recipes.ui.screens

import android.net.Uri
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.ui.common.PillButton
import com.rendalor.recipes.ui.common.PillStyle
import com.rendalor.recipes.ui.common.Section
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.Txt
import com.rendalor.recipes.ui.common.formatQty
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.common.LocalNav
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Every piece of scan state lives here and is created once per composition. Leaving the screen
 * drops the photos, scanned items and results.
 */
@Composable
fun PantryScanScreen() {
    val nav = LocalNav.current
    val p = LocalPalette.current
    val lang = LocalLang.current
    val ctx = LocalContext.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    // Kept as State objects rather than delegated values, so the row classes receive the holder
    // and read the current map when they compose.
    val recipes = repo.recipesById.collectAsState()
    val pantry = repo.pantry.collectAsState()

    // State holders, not plain values: the header and the ideas section write through them, and
    // reads here recompose the list.
    val photos = remember { mutableStateListOf<Uri>() }
    // Scanned item names. They go both to the header item and to IdeasSection.
    val scanned = remember { mutableStateListOf<String>() }
    val adding = remember { mutableStateOf("") }
    // A null value means idle, and any text is the progress message.
    val busy = remember { mutableStateOf<String?>(null) }
    // The results part of the list exists only while this is non-null.
    val aiResult = remember { mutableStateOf<JsonObject?>(null) }
    // Starts empty, so no idea rows appear until the ideas section sets a list.
    val ideas = remember { mutableStateOf<List<VersionIn>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    // A null value means no kosher filter is chosen.
    val kosher = remember { mutableStateOf<String?>(null) }
    // A value of false means no time limit.
    val quick = remember { mutableStateOf(false) }

    // imePadding lifts the content above the keyboard, and weight(1f) on the list fills the height
    // left under the top bar.
    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(t("מה יש לי בבית", "What can I make"), { nav.popBackStack() })
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
        ) {
            // The header object is built again on each recomposition of this item and then called
            // with the item scope `this`.
            item {
                PantryScanItemContent(
                    p, photos, scope, ctx, repo, lang, busy, error, scanned,
                    adding, pantry, kosher, quick, aiResult,
                )(this)
            }

            // Results section
            aiResult.value?.let { res ->
                // A missing "can_make" or "almost" key yields an empty section, but a key holding
                // a non-array value makes jsonArray throw.
                val canMake = (res["can_make"]?.jsonArray ?: JsonArray(emptyList())).map { it.jsonObject }
                // The same rule as for `canMake`: an absent key gives an empty list, and every
                // element must be a JSON object.
                val almost = (res["almost"]?.jsonArray ?: JsonArray(emptyList())).map { it.jsonObject }
                // Each header is one shared lambda from PantryScanListItems, passed straight in as
                // the item content.
                item(content = PantryScanListItems.canMakeHeader)
                // The empty hint covers only "can_make". The "almost" title below is still emitted
                // when that list is empty.
                if (canMake.isEmpty()) {
                    // The note appears only when `canMake` is empty.
                    item(content = PantryScanListItems.noFullMatchNote)
                }
                // The rows have no key, so they are identified by position. Each row wraps the
                // whole list, and the index picks its match.
                items(canMake.size) { PantryCanMakeItem(canMake, nav, recipes)(this, it) }
                item(content = PantryScanListItems.missingItemsHeader)
                // The "almost" rows use the same scheme but also show the missing ingredients.
                items(almost.size) { PantryAlmostItem(almost, nav, recipes)(this, it) }
                // IdeasSection gets setter lambdas for ideas, busy and error, not the holders
                // themselves.
                item {
                    IdeasSection(
                        ideas.value, { ideas.value = it }, { busy.value = it }, scanned, pantry.value,
                        kosher.value, lang, repo, scope, { error.value = it },
                    )
                }
                // These rows come after the ideas section, which can replace the ideas.
                items(ideas.value.size) { PantryIdeaItem(ideas.value, p, lang, nav)(this, it) }
            }
        }
    }

}

@Composable
fun MiniToggle(label: String, selected: Boolean, onClick: () -> Unit) {
    // Every mini toggle is a small Soft pill, and only the selection state varies.
    PillButton(label, PillStyle.Soft, small = true, selected = selected, onClick = onClick)
}

// ════════════════════════════════════════════════════════════════════════════
// Additional composable helpers
// ════════════════════════════════════════════════════════════════════════════

@Composable
fun PantryIngReview(
    items: List<IngListItem>,
    onRemove: (Int) -> Unit,
    repo: Repo,
    p: Palette,
    lang: String,
) {
    // The title counts the rows, e.g. three items give "3 items".
    Section("${items.size} ${t("מרכיבים", "items")}") {
        Column {
            // `idx` is the position that is reported to onRemove.
            items.forEachIndexed { idx, it ->
                Row(
                    Modifier.fillMaxWidth()
                        .border(1.dp, p.stone, RoundedCornerShape(10.dp))
                        .padding(10.dp),
                    Arrangement.spacedBy(10.dp),
                    Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Txt(it.name, size = 14f, white = true)
                        val qty = formatQty(it.amount)
                        // The Hebrew section name is used only when lang is exactly "he". Any
                        // other value shows sectionEn.
                        Txt(
                            "$qty · ${if (lang == "he") it.sectionHe else it.sectionEn}",
                            muted = true,
                            size = 11f,
                        )
                    }
                    // The index refers to the position in this composition's items list, so the
                    // caller removes by position.
                    Surface(color = Color.Transparent, onClick = { onRemove(idx) }) {
                        // The 34dp box gives the 14dp icon a larger tap area.
                        Box(Modifier.size(34.dp), Alignment.Center) {
                            Icon(Icons.Filled.Close, "", tint = p.inkSoft, modifier = Modifier.size(14.dp))
                        }
                    }
                }
            }
        }
    }
}

// ════════════════════════════════════════════════════════════════════════════
// Simple helpers
// ════════════════════════════════════════════════════════════════════════════

data class IngListItem(
    val name: String,
    val amount: Double,
    val unit: String,
    val sectionHe: String,
    val sectionEn: String,
)
