/*
 * Draws an overflow icon and a dropdown menu whose open state lives in the caller's MutableState,
 * so the icon, the dismiss handler and every item all write to it. Each item first closes the
 * menu, then launches its work in the caller's scope, so the click returns at once while the
 * repository call runs.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Plan
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Overflow button of the plan screen and the menu it opens.
 * The items that only the plan's owner may use are shown when [mine] is set.
 */
@Composable
internal fun PlanMenuBoxContent(
    palette: Palette,
    menu: MutableState<Boolean>,
    scope: CoroutineScope,
    repo: Repo,
    id: String,
    nav: NavHostController,
    snackbar: SnackbarHostState,
    lang: String,
    mine: Boolean,
    plan: Plan,
) {
    Box {
        // Tapping only sets the shared flag; the DropdownMenu below reads it to decide whether it
        // shows.
        IconAction(Icons.Outlined.MoreVert, t("\u05e2\u05d5\u05d3", "More")) {
            menu.value = true
        }
        // Tapping outside or pressing back clears the same flag that picking an item clears.
        DropdownMenu(
            expanded = menu.value,
            onDismissRequest = { menu.value = false },
            containerColor = palette.paper,
        ) {
            // Copy is offered to every viewer, and it is the only action handed the snackbar and
            // language.
            DropdownMenuItem(
                text = { CopyPlanLabel() },
                onClick = {
                    menu.value = false
                    scope.launch { copyPlan(repo, id, nav, snackbar, lang) }
                },
            )
            // The label and the toggle both use the same plan value passed in by the caller.
            if (mine) {
                DropdownMenuItem(
                    text = { PlanVisibilityLabel(plan) },
                    onClick = {
                        menu.value = false
                        scope.launch { togglePlanVisibility(repo, id, plan) }
                    },
                )
            }
            DropdownMenuItem(
                text = { ShoppingListLabel() },
                onClick = {
                    menu.value = false
                    scope.launch { makeShoppingList(repo, id, nav) }
                },
            )
            // Delete comes last and is hidden unless mine is true, like visibility.
            if (mine) {
                DropdownMenuItem(
                    text = { DeletePlanLabel(palette) },
                    onClick = {
                        menu.value = false
                        scope.launch { deletePlan(repo, id, nav) }
                    },
                )
            }
        }
    }
}
