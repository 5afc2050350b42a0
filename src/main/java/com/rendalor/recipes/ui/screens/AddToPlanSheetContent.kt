/*
 * Renders the body of a bottom sheet for adding a recipe to the planner on a chosen day and meal,
 * and starts the save. The class is itself a composable function of a ColumnScope, so it can be
 * passed wherever sheet content is expected. Day chips write into dateState and meal chips write
 * into mealState. The Add button's handler gets those same state holders, so it sees whatever the
 * user picked last. busyState drives the button's busy look and is raised before the save
 * coroutine starts.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** AddToPlanSheet: "add a recipe to the meal planner" bottom sheet. */
internal class AddToPlanSheetContent(
    private val lang: String,
    private val scope: CoroutineScope,
    private val recipe: Recipe,
    private val servings: Double?,
    private val onDismiss: () -> Unit,
    private val snackbar: SnackbarHostState,
    private val dateState: MutableState<LocalDate>,
    private val mealState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(sheetScope: ColumnScope) {
        Column(Modifier.padding(horizontal = 24.dp).padding(bottom = 24.dp)) {
            SerifText(t("להוסיף ללוח", "Add to the planner"), Type.title)
            Spacer(Modifier.height(14.dp))
            // The date list is rebuilt whenever this lazy content runs, so it always starts from
            // the current day: index 0 is today and index 13 is thirteen days later.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The next two weeks, starting today
                val dates = (0..13).map { LocalDate.now().plusDays(it.toLong()) }
                // Each chip gets the whole date list plus its index and reads its own date from
                // that.
                items(dates.size) { AddToPlanDayChip(dates, lang, dateState).invoke(this, it) }
            }
            Spacer(Modifier.height(12.dp))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) { AddToPlanMealChips(lang, mealState).invoke(this) }
            Spacer(Modifier.height(18.dp))
            PrimaryButton(
                text = t("הוספה", "Add"),
                modifier = Modifier.fillMaxWidth(),
                busy = busyState.value,
                onClick = remember(scope, recipe, servings, onDismiss, snackbar, lang) {
                    // The handler gets the date and meal state holders rather than their values,
                    // so it reads the current choice at click time.
                    AddToPlanClick(scope, busyState, recipe, servings, dateState, mealState, onDismiss, snackbar, lang)
                },
            )
        }
    }
}

internal object AddToPlanSheetActions {
    fun addToPlanClick(
        scope: CoroutineScope,
        busyState: MutableState<Boolean>,
        recipe: Recipe,
        servings: Double?,
        dateState: MutableState<LocalDate>,
        mealState: MutableState<String>,
        onDismiss: () -> Unit,
        snackbar: SnackbarHostState,
        lang: String,
    ) {
        // The flag is set synchronously, before launch, so the button shows busy at once.
        busyState.value = true
        scope.launch {
            // The save runs inside the launched coroutine and receives that coroutine's scope as
            // its argument.
            AddToPlanSave(recipe, servings, dateState, mealState, onDismiss, snackbar, lang, busyState)(this)
        }
    }
}
