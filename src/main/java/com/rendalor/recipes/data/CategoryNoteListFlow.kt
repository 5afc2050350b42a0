/*
 * Presents a Flow of EntityRow lists as a Flow of CategoryNote lists: every collect call collects
 * source anew through a fresh CategoryNoteListCollector, which decodes each list.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

    class CategoryNoteListFlow(
        private val source: Flow<List<EntityRow>>,
        private val repo: Repo,
        private val ser: KSerializer<CategoryNote>,
    ) : Flow<List<CategoryNote>> {
        override suspend fun collect(collector: FlowCollector<List<CategoryNote>>) {
            source.collect(CategoryNoteListCollector(collector, repo, ser))
        }
    }
