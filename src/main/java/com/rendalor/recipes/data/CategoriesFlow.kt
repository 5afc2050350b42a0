/*
 * Adapts a flow of stored row lists into a flow of decoded Category lists.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

internal class CategoriesFlow(
    private val flow: Flow<List<EntityRow>>,
    private val repo: Repo,
    private val serializer: KSerializer<Category>
) : Flow<List<Category>> {
    override suspend fun collect(collector: FlowCollector<List<Category>>) {
        // Each collect wraps the caller's collector anew, and upstream errors pass straight
        // through.
        flow.collect(CategoriesCollector(collector, repo, serializer))
    }
}
