/*
 * Adapts a flow of stored row lists into a flow of decoded PantryItem lists.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

internal class PantryItemsFlow(
    private val flow: Flow<List<EntityRow>>,
    private val repo: Repo,
    private val serializer: KSerializer<PantryItem>
) : Flow<List<PantryItem>> {
    override suspend fun collect(collector: FlowCollector<List<PantryItem>>) {
        // Each collect wraps the caller's collector anew, so collections share no state and
        // upstream errors pass through.
        flow.collect(PantryItemsCollector(collector, repo, serializer))
    }
}
