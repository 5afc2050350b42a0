/*
 * Draws one lazy-list row of category tiles, where each entry of items holds the categories placed
 * side by side. For each category it counts the library recipes tagged with it and picks a cover
 * before passing both to CategoryTile. Tapping a tile runs a CategoryNavigation built from nav and
 * that category.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Category
import com.rendalor.recipes.data.Recipe

class LibraryCategoryRow(
    private val items: List<List<Category>>,
    private val library: List<Recipe>,
    private val covers: Map<String, String>,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val pair = items[index]
        Row(
            Modifier.padding(horizontal = 20.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            pair.forEach { cat ->
                val count = library.count { cat.id in it.category_ids }
                // Cover of the first recipe in the category that has one, else the category's own
                val cover = library.firstOrNull { cat.id in it.category_ids && coverId(it, covers) != null }?.let { coverId(it, covers) } ?: cat.cover_media_id
                // Keying remember on nav and cat keeps the same click handler across
                // recompositions until either changes.
                CategoryTile(cat, count, cover, Modifier.weight(1f), onClick = remember(nav, cat) { CategoryNavigation(nav, cat) })
            }
            // A lone category gets an equal-weight spacer, so its tile fills only half the row
            // instead of stretching across it.
            if (pair.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
