/*
 * Renders one lazy-list item of a pantry scan screen: photo inputs, an editable list of found
 * items, filters and a button that looks for recipes. Every piece of state is passed in from
 * outside, so the parent owns it and the button callbacks only change it. Scanning passes the
 * photos, items, error and busy to scanPantry in the given coroutine scope. Finding recipes first
 * queues the confirmed items for the pantry, then hands items, kosher and quick to
 * pantryScanMatch, which receives result and error. busy works as a flag and a message at once:
 * null means idle, any string disables both buttons, and only a non-empty string is shown as a
 * status line.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.data.PantryItem
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.StatusLine
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

internal class PantryScanItemContent(
    private val palette: Palette,
    private val uris: androidx.compose.runtime.snapshots.SnapshotStateList<Uri>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val repo: Repo,
    private val lang: String,
    private val busy: MutableState<String?>,
    private val error: MutableState<String?>,
    private val items: androidx.compose.runtime.snapshots.SnapshotStateList<String>,
    private val adding: MutableState<String>,
    private val pantry: State<List<PantryItem>>,
    private val kosher: MutableState<String?>,
    private val quick: MutableState<Boolean>,
    private val result: MutableState<JsonObject?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
                        Text(
                            t(
                                "צלמי את המקרר, המזווה או המשטח. אחרי שהרשימה נכונה, נמצא מתכונים מהספרייה.",
                                "Photograph the fridge, pantry or counter. Once the list is right, we'll find recipes from the library."
                            ),
                            style = Type.bodySmall, color = palette.inkSoft
                        )
                        Spacer(Modifier.height(12.dp))
                        PhotoInputs(uris, 4)
                        // The identify button appears only once at least one photo has been
                        // chosen.
                        if (uris.isNotEmpty()) {
                            Spacer(Modifier.height(10.dp))
                            PrimaryButton(
                                t("זיהוי מוצרים", "Identify items"),
                                Modifier.fillMaxWidth(),
                                busy = busy.value != null
                            ) {
                                // An empty string marks a scan as running without showing a status
                                // text, since the status line below skips empty strings. It also
                                // disables the button before the coroutine starts, so a second tap
                                // can't start a second scan.
                                busy.value = ""
                                error.value = null
                                scope.launch { scanPantry(repo, lang, uris, context, items, error, busy) }
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        Eyebrow(t("מה יש · לתקן ולאשר", "What's there · fix and confirm"))
                        Spacer(Modifier.height(8.dp))
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // The chips draw from the same items list that the scan and the Add
                            // action change, so edits appear there right away.
                            PantryScanChips(items, palette)(this)
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Field(
                                adding.value,
                                { adding.value = it },
                                "",
                                Modifier.weight(1f),
                                placeholder = t("להוסיף מוצר", "Add an item")
                            )
                            TextAction(t("הוספה", "Add")) {
                                // The text is trimmed, then added only if it is non-empty and not
                                // already in the list. The check is exact, so "Milk" and "milk"
                                // both count as new. For example, "  eggs " becomes "eggs" and is
                                // skipped if "eggs" is already listed. The field is cleared either
                                // way.
                                adding.value.trim().takeIf { it.isNotEmpty() && it !in items }
                                    ?.let { items.add(it) }
                                adding.value = ""
                            }
                        }
                        // Only saved pantry entries whose state is "at_home" or "bought" are
                        // counted. The same count drives the status line and lets recipe search
                        // run with an empty scan list.
                        val pantryCount = pantry.value.count { it.state == "at_home" || it.state == "bought" }
                        if (pantryCount > 0) StatusLine(
                            t(
                                "גם $pantryCount מוצרים מהמזווה שלך נלקחים בחשבון",
                                "Also counting $pantryCount items from your pantry"
                            )
                        )
                        Spacer(Modifier.height(12.dp))
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            PantryScanFilters(kosher, quick)(this)
                        }
                        Spacer(Modifier.height(14.dp))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            PrimaryButton(
                                t("מה אפשר להכין", "Find recipes"),
                                enabled = items.isNotEmpty() || pantryCount > 0,
                                busy = busy.value != null
                            ) {
                                error.value = null
                                // Save the confirmed items to the pantry, then look for matching recipes.
                                if (items.isNotEmpty()) repo.enqueue(
                                    "POST", "/pantry", """{"items":[${items.joinToString(",") {
                                        """{"name":${Repo.q(it)},"state":"at_home","source":"scan"}"""
                                    }}]}""", label = "pantry"
                                )
                                pantryScanMatch(lang, scope, busy, repo, items, kosher, quick, result, error)
                            }
                        }
                        // Errors from either action appear under the buttons in the accent colour.
                        // The spacer is only added when there is an error.
                        error.value?.let { Spacer(Modifier.height(8.dp)); Text(it, style = Type.bodySmall, color = palette.accent) }
                        // A non-empty busy text is shown as progress; an empty one keeps the
                        // buttons disabled but shows nothing.
                        busy.value?.takeIf { it.isNotEmpty() }?.let { StatusLine(it) }
    }
}
