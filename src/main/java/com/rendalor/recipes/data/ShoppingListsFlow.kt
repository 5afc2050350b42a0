/*
 * Adapts a flow of stored row lists into a flow of decoded ShoppingList lists.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

internal class ShoppingListsFlow(
    private val flow: Flow<List<EntityRow>>,
    private val repo: Repo,
    private val serializer: KSerializer<ShoppingList>
) : Flow<List<ShoppingList>> {
    override suspend fun collect(collector: FlowCollector<List<ShoppingList>>) {
        // Each collect wraps the caller's collector anew, so collections share no state and
        // upstream errors pass through.
        flow.collect(ShoppingListsCollector(collector, repo, serializer))
    }
}
