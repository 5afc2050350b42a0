/*
 * Renders the new-idea block: a heading, a rule, a note that ideas come from outside the library,
 * and a suggest button shown only while the ideas list is empty. A click sets busy to an empty
 * string and launches on the given scope. The coroutine posts the ingredient list, language and
 * kosher value, then decodes each returned idea into a VersionIn for setIdeas. A failure goes to
 * setError as localized text, and busy is cleared either way.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.data.PantryItem
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.data.json
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.QuietButton
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.StatusLine
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonArray

@Composable internal fun IdeasSection(ideas: List<VersionIn>, setIdeas: (List<VersionIn>) -> Unit, setBusy: (String?) -> Unit, items: SnapshotStateList<String>, pantry: List<PantryItem>, kosher: String?, lang: String, repo: Repo, scope: CoroutineScope, setError: (String?) -> Unit) {
    Spacer(Modifier.height(20.dp))
    SerifText(t("רעיון חדש", "A new idea"), Type.heading)
    Hairline()
    StatusLine(t("מתכון מבחוץ, לא מהספריה. נשמר כטיוטה רק אם תבחרי.", "Not from the library. Saved as a draft only if you choose."), Modifier.padding(vertical = 6.dp))
    if (ideas.isEmpty()) {
        QuietButton(t("להציע רעיון", "Suggest an idea"), onClick = {
            setBusy("")
            scope.launch {
                // Adds the names of pantry items in state at_home or bought to the list items and
                // drops repeats. For example, items ["eggs"] with pantry eggs at_home and flour
                // bought gives ["eggs","flour"].
                val all = (items + pantry.filter { it.state == "at_home" || it.state == "bought" }.map { it.name }).distinct()
                runCatching {
                    repo.api.post("/ai/pantry/ideas", """{"items":[${all.joinToString(",") { Repo.q(it) }}],"language":"$lang","kosher":${Repo.q(kosher)}}""")
                }.onSuccess { r -> setIdeas((r["ideas"]?.jsonArray ?: emptyList()).map { json.decodeFromJsonElement(VersionIn.serializer(), it) }) }
                    .onFailure { setError(it.errorText(lang)) }
                // runCatching keeps failures inside the coroutine, so this line runs on both
                // paths. A reply with no ideas key sets an empty list, which leaves the button
                // showing.
                setBusy(null)
            }
        })
    }
}
