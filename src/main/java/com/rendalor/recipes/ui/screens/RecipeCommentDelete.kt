package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.RecipeComment
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.errorText

/** Deletes a comment from the recipe, showing any failure in the snackbar. */
internal suspend fun deleteRecipeComment(
    repo: Repo,
    recipe: Recipe,
    comment: RecipeComment,
    snackbar: SnackbarHostState,
    lang: String,
) {
    // Failures are shown in lang and not rethrown; success shows nothing.
    runCatching {
        repo.call("DELETE", "/recipes/${recipe.id}/comments/${comment.id}")
    }.onFailure { snackbar.showSnackbar(errorText(it, lang)) }
}
