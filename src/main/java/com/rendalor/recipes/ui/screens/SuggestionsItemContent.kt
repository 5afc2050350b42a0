/*
 * Draws the opening of the chef chat: a note in Hebrew or English picked by t, then a wrapping row
 * of suggestion chips. Each chip sends its own text to askChef along with the screen's message
 * list, busy flag, input text, thread state and list state, so a tap works as a ready-made
 * question on this recipe in this language.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.SuggestionsItemContent(
    palette: Palette,
    suggestions: List<String>,
    scope: CoroutineScope,
    repo: Repo,
    recipeId: String,
    lang: String,
    listState: LazyListState,
    msgs: SnapshotStateList<ChatMsg>,
    busy: MutableState<Boolean>,
    text: MutableState<String>,
    thread: MutableState<String>,
) {
    Text(
        t(
            he = "העוזר מכיר את המתכון המדויק והכמויות. תשובה שמשנה את המתכון נשמרת רק אם תבחרי, כטיוטה.",
            en = "The assistant knows this exact recipe and amounts. An answer that changes the recipe is saved only if you choose, as a draft.",
        ),
        style = Type.bodySmall,
        color = palette.inkSoft,
    )
    Spacer(Modifier.height(16.dp))
    // FlowRow wraps chips onto further lines when they don't fit, with 8dp gaps both across and
    // between lines.
    FlowRow(
        horizontalArrangement =
            Arrangement.spacedBy(
                8.dp
            ),
        verticalArrangement =
            Arrangement.spacedBy(
                8.dp
            ),
    ) {
        // One chip per suggestion, in list order, and none is ever shown as active; with an empty
        // list the note still shows but the row is empty.
        for (s in suggestions) Chip(s, selected = false) {
            // The tapped suggestion text goes in as the last argument, the question itself.
            askChef(
                msgs,
                scope,
                busy,
                text,
                listState,
                repo,
                recipeId,
                lang,
                thread,
                s,
            )
        }
    }
}
