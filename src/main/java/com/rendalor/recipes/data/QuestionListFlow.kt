/*
 * Offers a Flow of EntityRow lists as a Flow of Question lists: every collect call runs
 * source.collect again through a fresh QuestionListCollector that decodes each list.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

    class QuestionListFlow(
        private val source: Flow<List<EntityRow>>,
        private val repo: Repo,
        private val ser: KSerializer<Question>,
    ) : Flow<List<Question>> {
        override suspend fun collect(collector: FlowCollector<List<Question>>) {
            source.collect(QuestionListCollector(collector, repo, ser))
        }
    }
