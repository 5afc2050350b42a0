package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.rendalor.recipes.data.Line
import com.rendalor.recipes.ui.common.ContentDir
import com.rendalor.recipes.ui.theme.Palette

internal class LineItemContent(
    private val items: List<Line>,
    private val gi: Int,
    private val checked: SnapshotStateList<String>,
    private val tg: Pair<String, List<String>>?,
    private val factor: Double,
    private val lang: String,
    private val contentLang: String,
    private val palette: Palette,
    private val trn: Translation?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val line = items[i]
        // The same "group:line" key as cooking mode and the voice chef.
        val key = "$gi:$i"
        val checkedItem = key in checked
        // Text from tg wins. A null tg, or a list shorter than i, falls back to lineText.
        val resolved = tg?.second?.getOrNull(i) ?: lineText(line, factor, lang)
        ContentDir(contentLang) {
            LineContent(checkedItem, checked, key, palette, resolved, trn, gi, i, tg, factor, line, lang)
        }
    }
}
