/*
 * Shows the recipes flagged as saved in a two-column lazy grid, each cell given a cover looked up
 * from a map built from the posts. The cover map and the saved list are both remembered, and each
 * is rebuilt only when its source list changes. With nothing saved, an empty state replaces the
 * grid.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.EmptyState
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.localNav
import com.rendalor.recipes.ui.common.t

/** The recipes the member saved (bookmarked), as a two-column grid of covers; a tap opens one. */
@Composable
fun SavedScreen() {
    val nav = localNav.current
    val recipes by Graph.repo.recipes.collectAsState()
    val posts by Graph.repo.posts.collectAsState()
    val covers = remember(posts) { coverMap(posts) }
    // Order follows the repository's recipe list; no sort is applied.
    val saved = remember(recipes) { recipes.filter { it.saved } }
    Column(modifier = Modifier.fillMaxSize()) {
        TopBar(t("שמורים", "Saved"), onBack = { nav.popBackStack() })
        if (saved.isEmpty()) {
            EmptyState(t("עוד לא נשמרו מתכונים", "No saved recipes yet"))
        } else {
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // one cell per recipe, keyed by its id
                val cell = SavedRecipeGridItem(saved, covers, nav)
                // The key, span and content-type helpers each get the same saved list as the cell,
                // so an index resolves to one recipe everywhere. Ids must be unique, since a lazy
                // grid rejects duplicate keys. Every cell spans one column, and all cells share
                // one null content type.
                items(
                    saved.size,
                    key = SavedGridKeyAt({ (it as Recipe).id }, saved),
                    span = SavedGridSpanAt({ _, _ -> GridItemSpan(1) }, saved),
                    contentType = SavedGridContentTypeAt(SavedGridNoContentType, saved)
                ) { i -> cell(this, i) }
            }
        }
    }
}
