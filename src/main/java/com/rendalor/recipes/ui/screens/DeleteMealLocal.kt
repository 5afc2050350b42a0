package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Meal

/** Deletes the meal through the repository's local delete. */
internal suspend fun deleteMealLocal(it: Meal) {
    // The "meal" string selects the entity type; only the id is passed.
    Graph.repo.deleteLocal("meal", it.id)
}
