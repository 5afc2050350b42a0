/*
 * Dismisses the conflict prompt and, when an existing recipe is known, replaces the current screen
 * with that recipe's edit route; the click handler is a remembered lambda built from the
 * constructor values.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette

/**
 * Conflict text action: closes the conflict and reopens the editor for the existing recipe.
 */
class ConflictOpenNewAction(
    private val palette: Palette,
    private val existing: Recipe?,
    private val nav: NavHostController,
    private val conflict: MutableState<Boolean>,
) {
    /**
     * Always clears the flag; with a null recipe nothing else happens and the user stays on the
     * current screen.
     */
    private fun openNew(recipe: Recipe?, state: MutableState<Boolean>, controller: NavHostController) {
        state.value = false
        if (recipe != null) {
            // Popping first replaces the current entry instead of stacking the new edit screen on
            // top of it.
            controller.popBackStack()
            controller.navigate(Routes.edit(recipe.id))
        }
    }

    @Composable
    operator fun invoke() = TextAction(
        t("לפתוח את החדשה", "Open the new one"),
        onClick = remember(existing, nav) {
            { openNew(existing, conflict, nav) }
        },
        color = palette.inkSoft
    )
}
