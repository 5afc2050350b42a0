/*
 * Composable lazy-list item that shows the RecipeComments section for the recipe passed in at
 * construction.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rendalor.recipes.data.Recipe

// Comments on the recipe.
internal class RecipeScreenCommentsItem(private val recipe: Recipe) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        RecipeComments(recipe)
    }
}
