/*
 * Wraps the add-to-plan click in an object that holds every capture and hands them to
 * AddToPlanSheetActions.addToPlanClick when invoked.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.rendalor.recipes.data.Recipe

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope

/**
 * As a () -> Unit it fits any onClick parameter. The states themselves, not their current values,
 * are forwarded.
 */
class AddToPlanClick(val scope: CoroutineScope, val busyState: MutableState<Boolean>, val recipe: Recipe, val servings: Double?, val dateState: MutableState<LocalDate>, val mealState: MutableState<String>, val onDismiss: Function0<Unit>, val snackbar: SnackbarHostState, val lang: String) : () -> Unit {
    override fun invoke() {
        // Captures are forwarded in addToPlanClick's parameter order. Only servings may be null.
        AddToPlanSheetActions.addToPlanClick(this.scope, this.busyState, this.recipe, this.servings, this.dateState, this.mealState, this.onDismiss, this.snackbar, this.lang)
    }
}
