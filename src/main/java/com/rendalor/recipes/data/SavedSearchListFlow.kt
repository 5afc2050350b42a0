/*
 * Presents a Flow of EntityRow lists as a Flow of SavedSearch lists: each collect call collects
 * source anew via a fresh SavedSearchListCollector, which decodes every list.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

    class SavedSearchListFlow(
        private val source: Flow<List<EntityRow>>,
        private val repo: Repo,
        private val ser: KSerializer<SavedSearch>,
    ) : Flow<List<SavedSearch>> {
        override suspend fun collect(collector: FlowCollector<List<SavedSearch>>) {
            source.collect(SavedSearchListCollector(collector, repo, ser))
        }
    }
