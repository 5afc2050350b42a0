/*
 * Sends scanned pantry items to the match endpoint and draws one tappable match row.
 * pantryScanMatch sets busy text, then launches a coroutine that builds the JSON body by hand and
 * posts it. It writes either result or error, then clears busy. MatchRow shows a title with an
 * optional missing line, then a divider.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

// Pantry-scan match request: posts the scanned items with the kosher and quick filters,
// then fills the result or the error state and clears the busy text.
internal fun pantryScanMatch(
    lang: String,
    scope: CoroutineScope,
    busy: MutableState<String?>,
    repo: Repo,
    items: SnapshotStateList<String>,
    kosher: MutableState<String?>,
    quick: MutableState<Boolean>,
    result: MutableState<JsonObject?>,
    error: MutableState<String?>,
) {
    busy.value = tr(lang, "מחפש בספרייה…", "Searching the library…")
    scope.launch {
        runCatching {
            // Each item and the kosher value pass through Repo.q. quick true sends max_minutes 30.
            // quick false sends the literal null.
            val body = """{"items":[${items.joinToString(",") { Repo.q(it) }}],"use_pantry":true,"kosher":${Repo.q(kosher.value)},"max_minutes":${if (quick.value) 30 else "null"}}"""
            repo.api.post("/ai/pantry/match", body)
        }.onSuccess { result.value = it }.onFailure { error.value = it.errorText(lang) }
        // This runs after either branch, so the busy text clears on success and on failure alike.
        busy.value = null
    }
}

@Composable internal fun MatchRow(r: JsonObject, title: String, missing: String?, onClick: () -> Unit) {
    val p = LocalPalette.current
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp)) {
        SerifText(title, Type.cardTitle)
        // The line appears only when missing is non-null; an empty string still shows the label.
        if (missing != null) Text(t("חסר: ", "Missing: ") + missing, color = p.accent, style = Type.bodySmall)
    }
    // Hairline sits outside the Column, so the divider is not part of the clickable area.
    Hairline()
}
