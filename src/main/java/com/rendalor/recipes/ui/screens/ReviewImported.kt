/*
 * Lists the signed-in member's recipes that came from Drive, belong to them and have a published
 * value, under a top bar and a hint line. The list is sorted with UncertainFirstComparator wrapped
 * in ThenByTitleComparator for the current language. RecipeItemContent builds each row from that
 * same sorted list.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.localNav
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette

/** My recipes brought in from Drive, those with fields to check first: set each one's kosher type, or open it. */
@Composable
fun ReviewImportedScreen() {
    val nav = localNav.current
    val lang = localLang.current
    val p = localPalette.current
    val scope = rememberCoroutineScope()
    val repo = Graph.repo
    // Both flows are collected as state, so any emission recomposes the screen and runs the filter
    // and sort below again. Nothing is remembered between passes.
    val recipes by repo.recipes.collectAsState()
    val me by repo.me.collectAsState()
    val list = recipes.filter { it.source_kind == "drive" && it.owner_id == me?.id && it.published != null }
        .sortedWith(ThenByTitleComparator<Recipe>(UncertainFirstComparator<Recipe>(), lang))
    // Built from the sorted list, so index i in the LazyColumn and list[i] name the same recipe.
    val rows = RecipeItemContent(list, nav, p, scope, repo)
    Column(Modifier.fillMaxSize()) {
        TopBar(t("המתכונים מהדרייב", "Your Drive recipes"), onBack = { nav.popBackStack() })
        Text(
            t("לכל מתכון אפשר לבחור את סוג הכשרות. לחיצה על השם פותחת אותו.", "Pick each recipe's kosher type. Tap a title to open it."),
            Modifier.padding(horizontal = 20.dp), color = p.inkSoft, style = Type.bodySmall,
        )
        LazyColumn {
            // Keys are recipe ids, so a row keeps its state when re-sorting moves it.
            items(list.size, key = { list[it].id }) { i -> with(rows) { Item(i) } }
        }
    }
}
