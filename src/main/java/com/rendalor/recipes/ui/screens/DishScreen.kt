/*
 * Compose screen that takes dish photos and optional context text, sends them off through
 * DishRequest, and renders the JSON object it gets back. Its state (photos, text, busy, result,
 * err) lives in remembered holders that are passed whole to DishRequest, and the screen reads them
 * again on each recomposition. From the result it shows the dish name, lists "similar" entries
 * matched by id against the repository's recipes, and decodes "recipe" into a VersionIn. That
 * VersionIn can be handed to the editor through Graph's pending fields.
 */
package com.rendalor.recipes.ui.screens

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.data.json
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.QuietButton
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.StatusLine
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.localNav
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Identifies a dish from photos: similar recipes in the library plus an AI best guess. */
@Composable
fun DishScreen() {
    val nav = localNav.current
    val p = localPalette.current
    val lang = localLang.current
    val context = LocalContext.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    // Collected as state so library titles below update when the repository's id-keyed map
    // changes.
    val recipes = repo.recipesById.collectAsState()
    // A snapshot list, so adding or removing photos recomposes the screen and re-evaluates the
    // button's enabled flag.
    val photos = remember { mutableStateListOf<Uri>() }
    val text = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf<JsonObject?>(null) }
    val err = remember { mutableStateOf<String?>(null) }

    // imePadding keeps the context field above the keyboard. Only the inner column scrolls (weight
    // 1f), so the top bar stays fixed.
    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(t("צילום מנה", "Dish photo"), onBack = { nav.popBackStack() })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            Text(t("מנה מאירוע, ממסעדה או מתמונה. נחפש דומות בספרייה, ואם אין, נציע מתכון משוער.",
                    "A dish from an event, a restaurant or a photo. We'll look for similar ones in the library, or suggest a best guess."), color = p.inkSoft, style = Type.bodySmall)
            Spacer(Modifier.height(12.dp))
            PhotoInputs(photos, 1)
            Spacer(Modifier.height(12.dp))
            Field(text.value, { text.value = it }, t("הקשר (לא חובה)", "Context (optional)"),
                placeholder = t("למשל: בשרי, לשבת", "e.g. meat, for Shabbos"))
            Spacer(Modifier.height(14.dp))
            val work = busy.value
            PrimaryButton(t("מה זה ואיך מכינים", "What is it and how to make it"),
                Modifier.fillMaxWidth(),
                enabled = photos.isNotEmpty(),
                busy = work,
                onClick = { busy.value = true; err.value = null; scope.launch {
                    // DishRequest is built with every state holder and invoked at once. The scope
                    // comes from rememberCoroutineScope, so the work is cancelled when this
                    // composable leaves the composition.
                    DishRequest(repo, lang, context, photos, text, result, err, busy)()
                } })
            err.value?.let { Text(it, color = p.accent, style = Type.bodySmall) }

            result.value?.let { r ->
                val dish = r["dish"] as? kotlinx.serialization.json.JsonObject
                Spacer(Modifier.height(20.dp))
                // Only "he" selects name_he; every other language reads name_en, and a missing key
                // falls back to "".
                SerifText(if (lang == "he") dish?.let { str(it, "name_he") }.orEmpty()
                          else dish?.let { str(it, "name_en") }.orEmpty(), Type.title)
                // A missing "similar" key gives an empty list, which shows the "nothing similar"
                // line.
                val similar = r["similar"]?.jsonArray?.map { it.jsonObject }.orEmpty()
                Spacer(Modifier.height(12.dp))
                Eyebrow(t("דומים בספרייה", "Similar in the library")); Hairline()
                if (similar.isEmpty()) StatusLine(t("לא נמצא דומה בספרייה", "Nothing similar in the library"), Modifier.padding(vertical = 8.dp))
                similar.forEach { s ->
                    val rid = str(s, "recipe_id") ?: return@forEach
                    val recipe = recipes.value[rid]
                    // Prefers the library recipe's current version titled in the active language.
                    // If the id is not in the map, or the recipe has no current version, the
                    // response's own "title" is used, then "".
                    val title = recipe?.current?.let { titleFor(it, localLang.current) } ?: str(s, "title").orEmpty()
                    Text(title, Modifier.fillMaxWidth().clickable { nav.navigate(Routes.recipe(rid)) }.padding(vertical = 10.dp), style = Type.body)
                    Hairline()
                }
                val rec = (r["recipe"])?.let {
                    // Decoding failures are swallowed into null, so a malformed guess hides the
                    // whole AI section instead of throwing during composition.
                    runCatching { json.decodeFromJsonElement(VersionIn.serializer(), it) }.getOrNull()
                }
                rec?.let { m ->
                    Spacer(Modifier.height(16.dp))
                    Eyebrow(t("השערת AI", "AI best guess")); Hairline()
                    SerifText(m.title, Type.cardTitle, Modifier.padding(top = 8.dp))
                    // Lines from all groups are flattened in order and only the first 12 are
                    // previewed. For example, groups of 8 and 7 lines show all 8, then the first 4
                    // of the second.
                    m.groups.flatMap { it.lines }.take(12).forEach { Text("· " + it.text, style = Type.bodySmall) }
                    Spacer(Modifier.height(10.dp))
                    // The draft, notes and source kind are stored on Graph before navigating, so
                    // the "new" editor route can pick them up. The photo warning is prepended, so
                    // it always comes ahead of the response's "uncertain" items.
                    QuietButton(t("לפתוח בעורך ולשמור כטיוטה", "Open in the editor"), onClick = {
                        Graph.pendingDraft = m
                        val uncertain = r["uncertain"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
                        Graph.pendingUncertain = listOf(tr(lang, "השערה מתמונה. לבדוק כמויות, זמנים וכשרות.",
                            "A guess from a photo. Check amounts, times and kashrus.")) + uncertain
                        Graph.pendingSourceKind = "ai_draft"
                        nav.navigate(Routes.edit("new"))
                    })
                }
            }
            Spacer(Modifier.height(40.dp))
        }
    }
}
