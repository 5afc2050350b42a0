/*
 * Encodes a copy of the recipe with saved replaced and puts it locally under "recipe" and its id.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.json

internal suspend fun saveRecipeLocal(recipe: Recipe, saved: Boolean) {
    Graph.repo.putLocal("recipe", recipe.id,
        json.encodeToJsonElement(Recipe.serializer(), recipe.copy(saved = saved)))
}
