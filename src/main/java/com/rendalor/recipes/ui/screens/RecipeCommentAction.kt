/*
 * Holds the arguments for commentAction so it can be passed on as a no-argument click handler.
 * Invoking it forwards every stored value unchanged, including the nullable comment and text.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.RecipeComment
import com.rendalor.recipes.data.Repo

import kotlinx.coroutines.CoroutineScope

class RecipeCommentAction(val scope: CoroutineScope, val repo: Repo, val recipe: Recipe, val comment: RecipeComment?, val snackbar: SnackbarHostState, val text: String?) : () -> Unit {
    override fun invoke() {
        commentAction(scope, repo, recipe, comment, snackbar, text)
    }
}
