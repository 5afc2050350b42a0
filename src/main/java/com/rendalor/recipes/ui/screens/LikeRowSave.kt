package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.json

/**
 * Stores the recipe locally with its updated list of likes.
 */
internal suspend fun likeRowSave(recipe: Recipe, now: List<String>) {
    // Replaces the stored entry for this id with a copy whose likes are exactly now; recipe itself
    // stays unchanged.
    Graph.repo.putLocal(
        "recipe",
        recipe.id,
        json.encodeToJsonElement(Recipe.serializer(), recipe.copy(liked_by = now)),
    )
}
