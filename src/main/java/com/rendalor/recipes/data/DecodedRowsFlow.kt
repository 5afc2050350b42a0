package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/**
 * Decodes a table's JSON blobs into typed `@Serializable` models.
 * Rows that fail to decode are skipped.
 */
internal class DecodedRowsFlow<T : Any>(
    private val source: Flow<List<EntityRow>>,
    private val repo: Repo,
    private val serializer: KSerializer<T>,
) : Flow<List<T>> {
    override suspend fun collect(collector: FlowCollector<List<T>>) {
        // Each upstream list yields exactly one emitted list; rows failing to decode are dropped,
        // so output may be shorter or empty.
        source.collect { rows ->
            collector.emit(rows.mapNotNull { runCatching { json.decodeFromString(serializer, it.json) }.getOrNull() })
        }
    }
}
