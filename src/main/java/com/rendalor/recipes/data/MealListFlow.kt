/*
 * Wraps a Flow of EntityRow lists as a Flow of Meal lists: each collect call collects source again
 * via a new MealListCollector that decodes every list.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

    class MealListFlow(
        private val source: Flow<List<EntityRow>>,
        private val repo: Repo,
        private val ser: KSerializer<Meal>,
    ) : Flow<List<Meal>> {
        override suspend fun collect(collector: FlowCollector<List<Meal>>) {
            source.collect(MealListCollector(collector, repo, ser))
        }
    }
