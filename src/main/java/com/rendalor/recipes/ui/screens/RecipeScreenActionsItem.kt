/*
 * Builds the action block of a recipe screen as one lazy-list item: a wrapping row of three quiet
 * buttons, then, for owners with a draft, a full-width publish button. Clicks navigate by route
 * with id, launch forkRecipe in scope, or set the shared sheet state.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.QuietButton
import com.rendalor.recipes.ui.common.t

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Routes and forkRecipe use id; recipe is only read for canEdit, my_role and draft.
 */
internal class RecipeScreenActionsItem(
    private val recipe: Recipe,
    private val nav: NavHostController,
    private val id: String,
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val snackbar: SnackbarHostState,
    private val lang: String,
    private val sheet: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(28.dp))
        FlowRow(
            modifier = Modifier.padding(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Exactly one of Edit or My version is shown; without edit rights the user forks
            // instead.
            if (recipe.canEdit) {
                QuietButton(
                    t("עריכה", "Edit"),
                    icon = Icons.Outlined.Edit,
                    onClick = { nav.navigate(Routes.edit(id)) },
                )
            } else {
                // The fork runs in a coroutine launched from scope, so the click handler returns
                // at once.
                QuietButton(
                    t("גרסה שלי", "My version"),
                    onClick = { scope.launch { forkRecipe(repo, id, nav, snackbar, lang) } },
                )
            }
            QuietButton(
                t("מהמטבח", "From the kitchen"),
                onClick = { nav.navigate(Routes.compose("kitchen", id)) },
            )
            QuietButton(
                t("סטורי", "Story"),
                onClick = { nav.navigate(Routes.compose("story", id)) },
            )
        }
        // Both checks must hold: my_role must equal "owner" exactly, and a null draft hides the
        // button.
        if (recipe.my_role == "owner" && recipe.draft != null) {
            Spacer(Modifier.height(10.dp))
            // The click only sets sheet to "publish"; whatever observes sheet decides what
            // follows.
            PrimaryButton(
                t("פרסום לספרייה", "Publish to the library"),
                onClick = { sheet.value = "publish" },
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .fillMaxWidth(),
            )
        }
    }
}
