/*
 * Packages a recipe and the add-entry sheet's shared state holders into a no-argument callable
 * that hands all of them to addEntry when it is invoked.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope

internal class AddEntryRecipeClick(
    val recipe: Recipe,
    val scope: CoroutineScope,
    val busy: MutableState<Boolean>,
    val planId: String?,
    val repo: Repo,
    val date: LocalDate,
    val onDismiss: () -> Unit,
    val lang: String,
    val servings: MutableState<String>,
    val meal: MutableState<String>,
    val error: MutableState<String>,
) : () -> Unit {
    /**
     * The final two arguments are recipe.id and null. AddEntrySheetTextRow fills those same slots
     * with null and the trimmed query instead.
     */
    override fun invoke() = addEntry(
        scope, busy, planId, repo, date, onDismiss, lang, servings, meal, error,
        recipe.id, null,
    )
}
