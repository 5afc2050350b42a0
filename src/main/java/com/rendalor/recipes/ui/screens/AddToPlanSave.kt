/*
 * Runs the add-to-plan action inside a coroutine. It passes the selected date, the selected meal,
 * the recipe id and servings to addEntry. On success it closes the sheet and shows a confirmation,
 * and on failure it shows the error text. busyState is reset to false in both cases.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.tr

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope

// Adds the recipe to the planner, reports the outcome and clears the busy flag.
internal class AddToPlanSave(internal val recipe: Recipe, internal val servings: Double?, internal val dateState: MutableState<LocalDate>, internal val mealState: MutableState<String>, internal val onDismiss: Function0<Unit>, internal val snackbar: SnackbarHostState, internal val lang: String, internal val busyState: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching turns any Throwable from addEntry into a failure, so the busy flag below is
        // still cleared.
        scope.runCatching { addEntry(dateState.value, mealState.value, recipe.id, null, servings) }
            .onSuccess {
                // The sheet is dismissed first because showSnackbar suspends until the message
                // goes away.
                onDismiss.invoke()
                snackbar.showSnackbar(tr(lang, "נוסף ללוח", "Added to the planner"))
            }
            .onFailure { exception ->
                snackbar.showSnackbar(errorText(exception, lang))
            }

        // This runs only after the snackbar finishes, since showSnackbar suspends, so busyState
        // stays true while the message is shown.
        busyState.value = false
    }
}
