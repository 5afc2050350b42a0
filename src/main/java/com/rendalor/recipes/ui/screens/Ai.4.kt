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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.rendalor.recipes.ui.common.PillButton
import com.rendalor.recipes.ui.common.PillStyle
import com.rendalor.recipes.ui.common.Section
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.Txt
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.common.LocalNav
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

@Composable
fun PantryScanScreen() {
    val nav = LocalNav.current
    val p = LocalPalette.current
    val lang = LocalLang.current
    val ctx = LocalContext.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    val recipes by repo.recipesById.collectAsState()
    val pantry by repo.pantry.collectAsState()

    // These are state holders, not plain values. The header and the missing section receive them
    // and write through .value, and reads here recompose the list.
    var photos = remember { mutableStateListOf<Uri>() }
    var pickedShopping = remember { mutableStateListOf<String>() }
    var freeText = remember { mutableStateOf("") }
    var hidden = remember { mutableStateOf<Set<String>?>(null) }
    var aiResult = remember { mutableStateOf<JsonObject?>(null) }
    var missingIngsText = remember { mutableStateOf<List<VersionIn>>(emptyList()) }
    var busy = remember { mutableStateOf<String?>(null) }
    var shoppingAdded = remember { mutableStateOf<String?>(null) }
    var err = remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(t("מה יש לי בבית", "What can I make"), { nav.popBackStack() })
        LazyColumn(
            Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
        ) {
            item {
                PantryScanHeader(
                    p, photos, scope, ctx, repo, lang, hidden, busy, pickedShopping,
                    freeText, pantry, shoppingAdded, err, aiResult,
                )
            }

            // Results section
            aiResult.value?.let { res ->
                val canMake = res["can_make"]?.jsonArray ?: JsonArray(emptyList())
                // A missing "can_make" or "almost" key yields an empty section, but a key holding
                // a non-array value makes jsonArray throw.
                val almost = res["almost"]?.jsonArray ?: JsonArray(emptyList())
                item { PantryScanSectionTitle() }
                // The empty hint covers only "can_make". The "almost" title below is still emitted
                // when that list is empty.
                if (canMake.isEmpty()) {
                    item { PantryScanEmptyHint() }
                }
                // Each entry must be a JSON object, or jsonObject throws during composition.
                items(canMake.map { it.jsonObject }) { r ->
                    PantryScanItem(r, nav, recipes)
                }
                item { PantryScanSectionTitle() }
                items(almost.map { it.jsonObject }) { r ->
                    PantryScanItem(r, nav, recipes)
                }
                item {
                    PantryScanMissing(
                        scope, pantry, repo, lang, missingIngsText,
                        hidden, pickedShopping, shoppingAdded, busy,
                    )
                }
                // These rows come after the PantryScanMissing item, which receives missingIngsText
                // and can replace its value.
                items(missingIngsText.value) { ing ->
                    PantryScanMissingItem(ing, p, lang, nav)
                }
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
    Section("${items.size} ${t("מרכיבים", "items")}") {
        Column {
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
                        val qty = formatQty(it.amount, repo)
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
