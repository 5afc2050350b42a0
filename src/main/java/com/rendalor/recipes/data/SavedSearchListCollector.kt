/*
 * Maps every incoming list of EntityRow to a list of T by decoding each row's json text with ser,
 * then emits that list to downstream.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

    class SavedSearchListCollector<T>(
        private val downstream: FlowCollector<List<T>>,
        private val repo: Repo,
        private val ser: KSerializer<T>,
    ) : FlowCollector<List<EntityRow>> {

        // Rows whose JSON fails to decode are skipped.
        override suspend fun emit(value: List<EntityRow>) {
            // One emission downstream for each upstream list, preserving row order; an empty list,
            // or one in which no row decodes, is still emitted, empty.
            downstream.emit(
                value.mapNotNull { row ->
                    runCatching { json.decodeFromString(ser, row.json) }
                        .getOrNull()
                },
            )
        }
    }
