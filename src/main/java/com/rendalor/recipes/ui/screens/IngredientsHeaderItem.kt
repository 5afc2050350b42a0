/*
 * Builds the ingredients header inside a lazy list item: the title and servings stepper, then a
 * scaling notice, then a translation status line. The three MutableState parameters are owned by
 * the caller. servingsState is handed straight to the stepper, showTranslationState is only ever
 * set to false here, and translatingState is only read. Which status line appears depends on
 * whether a translation exists and, if it does not, on whether one is in progress.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.ui.common.ContentDir
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

@Composable
internal fun LazyItemScope.IngredientsHeaderItem(
    lang: String,
    factor: Double,
    palette: Palette,
    translation: Translation?,
    base: Double?,
    servingsState: MutableState<Double?>,
    showTranslationState: MutableState<Boolean>,
    translatingState: MutableState<Boolean>,
) {
    // Only the title row goes through ContentDir(lang); the notice and the translation line below
    // it are outside it.
    ContentDir(lang) {
        IngredientsHeaderContent(
            base = base,
            palette = palette,
            servingsState = servingsState,
            factor = factor,
        )
    }
    // Compared exactly against 1.0, so any other factor, larger or smaller, shows the notice.
    if (factor != 1.0) {
        Text(
            text =
                t(
                    he = "הכמויות הוכפלו. זמני אפייה לא משתנים, ותבנית אחרת דורשת שיקול דעת.",
                    en =
                        "Quantities scaled. Baking times don't change; a different tin " +
                            "needs judgement.",
                ),
            color = palette.inkSoft,
            style = Type.bodySmall,
            modifier = Modifier.padding(horizontal = 24.dp),
        )
    }

    // let returns the Row's Unit, which is non-null, so the run branch below runs only when
    // translation itself is null.
    translation?.let {
        Row(
            modifier =
                Modifier
                    .padding(horizontal = 24.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Warn when the translation left parts in the source language
            val kept =
                if (it.keptLines.isNotEmpty() || it.flaggedSteps.isNotEmpty()) {
                    t(
                        he = " · יש מקומות שנשארו כמו במקור, לבדוק",
                        en = " · some places kept as in the original, check them",
                    )
                } else {
                    ""
                }
            Text(
                text =
                    t(
                        he = "תרגום",
                        en = "Translation",
                    ) +
                        kept,
                color =
                    if (it.keptLines.isNotEmpty() || it.flaggedSteps.isNotEmpty()) {
                        palette.accent
                    } else {
                        palette.olive
                    },
                style = Type.label,
                modifier = Modifier.weight(1f),
            )

            // This only clears the shared flag; nothing in this item sets it back to true.
            TextAction(
                text = t(he = "להציג מקור", en = "Show original"),
                onClick = { showTranslationState.value = false },
            )
        }
    }
        ?: run {
            // Without a translation, nothing is drawn unless a translation is in progress.
            if (translatingState.value) {
                Text(
                    text = t(he = "מתרגם…", en = "Translating…"),
                    color = palette.olive,
                    style = Type.label,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp),
                )
            }
        }
}
