package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted list of users to a map keyed by user id. */
internal class UserMapFlow(
    private val source: Flow<List<User>>,
) : Flow<Map<String, User>> {
    override suspend fun collect(collector: FlowCollector<Map<String, User>>) {
        // Duplicate ids keep the last user in the list; an empty list emits an empty map.
        source.collect { rows ->
            collector.emit(rows.associateBy { it.id })
        }
    }
}
