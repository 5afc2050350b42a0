/*
 * Draws a clickable row that offers to add the current query as free text, followed by a hairline
 * divider. It shares the sheet's state holders with AddEntryRecipeClick and calls addEntry the
 * same way, but passes no recipe id.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope

internal class AddEntrySheetTextRow(
    val palette: Palette,
    val scope: CoroutineScope,
    val planId: String?,
    val repo: Repo,
    val date: LocalDate,
    val onDismiss: () -> Unit,
    val lang: String,
    val query: MutableState<String>,
    val busy: MutableState<Boolean>,
    val servings: MutableState<String>,
    val meal: MutableState<String>,
    val error: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The label quotes query.value untrimmed; only the click handler trims it.
        Text(
            text = t("להוסיף כטקסט: ", "Add as text: ") + "\"${query.value}\"",
            style = Type.body, color = palette.accent,
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The query is read and trimmed when the row is tapped, so the latest text is
                    // used without its leading or trailing spaces.
                    val q = query.value.trim()
                    // Null fills the recipe-id slot that AddEntryRecipeClick sets, and q fills the
                    // last slot. A blank query still reaches addEntry here as an empty string.
                    addEntry(scope, busy, planId, repo, date, onDismiss, lang, servings, meal, error, null, q)
                }
                .padding(vertical = 12.dp),
        )
        Hairline()
    }
}
