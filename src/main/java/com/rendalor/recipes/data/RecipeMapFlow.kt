package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted list of recipes to a map keyed by recipe id. */
internal class RecipeMapFlow(
    private val source: Flow<List<Recipe>>,
) : Flow<Map<String, Recipe>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Recipe>>) {
        // Duplicate ids keep the last recipe in the list; an empty list emits an empty map.
        source.collect { recipes ->
            collector.emit(recipes.associateBy { it.id })
        }
    }
}
