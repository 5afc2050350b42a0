/*
 * Draws the header of a recipe screen: a row of round buttons for going back, saving or unsaving
 * the recipe, and opening a more menu, laid over the recipe's cover image when a cover id is
 * given. Tapping the bookmark queues a PUT through repo and updates the local recipe. The caller
 * owns the menu's open flag and the selected sheet as MutableState, so the menu and any sheet it
 * opens are driven by state held outside this function.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.common.RecipeCover
import com.rendalor.recipes.ui.common.t

@Composable
internal fun RecipeCoverItem(
    coverId: String?, recipe: Recipe, id: String, version: Version,
    repo: Repo, nav: NavHostController, menu: MutableState<Boolean>, sheet: MutableState<String?>,
) {
    // The button row is built once as a lambda so the same row can be drawn either on top of the
    // cover or on its own.
    val actions: @Composable () -> Unit = {
        Row(
            Modifier
                .statusBarsPadding()
                .padding(6.dp)
                .fillMaxWidth(),
            Arrangement.Start,
            Alignment.Top,
        ) {
            RoundIcon(Icons.AutoMirrored.Outlined.ArrowBack, t("חזרה", "Back")) { nav.popBackStack() }
            // The weighted spacer takes all leftover width, pushing the bookmark and menu buttons
            // to the far edge.
            Spacer(Modifier.weight(1f))
            // The icon and its label both come from recipe.saved, so they always agree.
            RoundIcon(if (recipe.saved) Icons.Outlined.Bookmark else Icons.Outlined.BookmarkBorder, if (recipe.saved) t("שמור", "Saved") else t("לשמור", "Save")) {
                // The body sends the opposite of recipe.saved, so each tap toggles; the local copy
                // with the new saved value changes the icon before the server answers.
                repo.enqueue(
                    "PUT",
                    "/recipes/$id/favorite",
                    "{\"list\":\"saved\",\"on\":${!recipe.saved}}",
                    "favorite",
                ) { saveRecipeLocal(recipe, !recipe.saved) }
            }
            Spacer(Modifier.width(6.dp))
            Box { // "..." button with its dropdown menu
                RoundIcon(Icons.Outlined.MoreVert, t("עוד", "More")) { menu.value = true }
                // The menu shows while the flag is true, clears the flag when dismissed, and
                // stores whatever value it picks in sheet.
                RecipeMenu(recipe, menu.value, { menu.value = false }, { sheet.value = it })
            }
        }
    }
    // Without a cover id only the row is drawn, with no image box behind it.
    if (coverId != null)
        Box(Modifier
            .fillMaxWidth()
            .aspectRatio(1.05f), Alignment.TopStart) {
            RecipeCover(version, coverId, Modifier.fillMaxSize())
            // Drawn after the cover, so the buttons sit on top of the image inside the Box.
            actions()
        }
    else actions()
}
