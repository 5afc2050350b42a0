package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.ShoppingList
import com.rendalor.recipes.ui.theme.Palette

/**
 * Bundles everything the planner list needs so it can be passed wherever a LazyListScope builder
 * lambda is expected.
 */
class PlannerListLambda(
    val shoppingList: ShoppingList,
    val entries: List<PlanEntry>,
    val recipes: List<Recipe>,
    val planId: String?,
    val repo: Repo,
    val lang: String,
    val planState: State<DoublicateData?>,
    val navController: NavHostController,
    val sheetVisible: MutableState<Boolean>,
    val itemsState: State<List<ShoppingItem>>,
    val palette: Palette,
) : (LazyListScope) -> Unit {
    /**
     * Each call forwards the captured values unchanged, with the receiving scope last.
     */
    override fun invoke(p1: LazyListScope) = plannerLazyListContent(
        shoppingList, entries, recipes, planId, repo, lang, planState, navController,
        sheetVisible, itemsState, palette, p1
    )
}
