package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Category
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.theme.Palette

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope

/**
 * Holds every value the content needs. Plain fields such as title and commentText stay fixed after
 * construction, while MutableState fields are read for their current value.
 */
class RecipeScreenKtExternalSyntheticLambda12(val version: Version?, val translation: Translation?, val recipe: Recipe?, val list: List<Any>?, val lang: String?, val controller: NavHostController?, val repo: Repo?, val id: String?, val selectedDate: MutableState<LocalDate?>?, val selectedMeal: MutableState<Any?>?, val title: String?, val category: Category?, val palette: Palette?, val showDialog: MutableState<Any?>?, val isBusy: MutableState<Any?>?, val comments: MutableState<Any?>?, val rating: MutableState<Double?>?, val user: User?, val draft: MutableState<Any?>?, val commentText: String?, val commentSheetVisible: MutableState<Any?>?, val replyTo: String?, val tab: MutableState<Any?>?, val menuOpen: MutableState<Any?>?, val scope: CoroutineScope?, val snackbar: SnackbarHostState?, val refreshTick: MutableState<Any?>?, val servings: Double, val servingsOverride: Double?, val ingredients: SnapshotStateList<MutableState<String>>?, val checked: MutableState<Set<Int>?>?, val listState: State<LazyListState>?) : Function1<Any?, Any?> {
    // Builds the recipe screen's lazy list content with the captured state.
    override fun invoke(p1: Any?): Any? {
        // Arguments follow the parameter order of recipeScreenContent. p1 must be a LazyListScope;
        // any other value, or null, makes the cast throw.
        return recipeScreenContent(this.version, this.translation, this.recipe, this.list, this.lang, this.controller, this.repo, this.id, this.selectedDate, this.selectedMeal, this.title, this.category, this.palette, this.showDialog, this.isBusy, this.comments, this.rating, this.user, this.draft, this.commentText, this.commentSheetVisible, this.replyTo, this.tab, this.menuOpen, this.scope, this.snackbar, this.refreshTick, this.servings, this.servingsOverride, this.ingredients, this.checked, this.listState, p1 as LazyListScope)
    }
}
