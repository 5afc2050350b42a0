/*
 * Decodes the JSON of each stored row into a Plan and passes the resulting list to the wrapped
 * collector.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

internal class PlansCollector(
    private val collector: FlowCollector<List<Plan>>,
    private val repo: Repo,
    private val serializer: KSerializer<Plan>
) : FlowCollector<List<EntityRow>> {
    override suspend fun emit(value: List<EntityRow>) {
        val decoded = mutableListOf<Plan>()
        for (row in value) {
            // Rows that fail to decode are skipped
            val item = runCatching { json.decodeFromString(serializer, row.json) }.getOrNull()
            if (item != null) decoded.add(item)
        }
        // Emitted once per incoming list, in row order, even if empty: rows A, bad, C give [A, C].
        collector.emit(decoded)
    }
}
