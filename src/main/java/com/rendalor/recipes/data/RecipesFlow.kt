/*
 * Adapts a flow of stored row lists into a flow of decoded Recipe lists.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

internal class RecipesFlow(
    private val flow: Flow<List<EntityRow>>,
    private val repo: Repo,
    private val serializer: KSerializer<Recipe>
) : Flow<List<Recipe>> {
    override suspend fun collect(collector: FlowCollector<List<Recipe>>) {
        // Each collect wraps the caller's collector anew, and upstream errors pass straight
        // through.
        flow.collect(RecipesCollector(collector, repo, serializer))
    }
}
