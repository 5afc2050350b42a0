/*
 * Renders the category chips of the recipe form, where a category counts as selected when its id
 * is in the shared cats list. Each chip click toggles that id, and the trailing chip adds the id
 * of any category it creates.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.rendalor.recipes.data.Category
import com.rendalor.recipes.ui.common.Chip

/**
 * One selectable chip per category (sorted by `position`) plus the trailing
 * [NewCategoryChip], which selects the category it creates.
 */
internal class CategoryChipRow(
    private val categories: State<List<Category>>,
    private val lang: String,
    private val cats: SnapshotStateList<String>,
) {
    /**
     * A click on a selected chip removes its id; otherwise the id is added, so the chip turns on.
     */
    private fun toggleCategory(cat: Category) {
        if (cat.id in cats) cats.remove(cat.id) else cats.add(cat.id)
    }

    @Composable
    fun FlowRowScope.Chips() {
        for (cat in readCategories(categories).sortedBy { it.position }) {
            val catName = categoryName(cat, lang)
            val catSelected = cat.id in cats
            // The click lambda is remembered per category and reads cats only when it runs, so it
            // never acts on a stale selection.
            val onCatClick = remember(cat) { { toggleCategory(cat) } }
            Chip(catName, catSelected, onClick = onCatClick)
        }
        NewCategoryChip(onCreated = { newId -> cats.add(newId) })
    }
}
