/*
 * Decodes the JSON of each stored row into a ShoppingList and passes the resulting list to the
 * wrapped collector.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

internal class ShoppingListsCollector(
    private val collector: FlowCollector<List<ShoppingList>>,
    private val repo: Repo,
    private val serializer: KSerializer<ShoppingList>
) : FlowCollector<List<EntityRow>> {
    override suspend fun emit(value: List<EntityRow>) {
        val decoded = mutableListOf<ShoppingList>()
        for (row in value) {
            // Rows that fail to decode are skipped
            val item = runCatching { json.decodeFromString(serializer, row.json) }.getOrNull()
            if (item != null) decoded.add(item)
        }
        // Emitted once per incoming list, in row order, even if every row failed: rows A, bad, C
        // give [A, C].
        collector.emit(decoded)
    }
}
