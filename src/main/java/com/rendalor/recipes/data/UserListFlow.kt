/*
 * Wraps a Flow of EntityRow lists as a Flow of User lists: each collect call collects source again
 * through a new UserListCollector that decodes every list.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

    class UserListFlow(
        private val source: Flow<List<EntityRow>>,
        private val repo: Repo,
        private val ser: KSerializer<User>,
    ) : Flow<List<User>> {
        override suspend fun collect(collector: FlowCollector<List<User>>) {
            source.collect(UserListCollector(collector, repo, ser))
        }
    }
