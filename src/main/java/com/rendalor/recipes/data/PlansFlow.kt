/*
 * Adapts a flow of stored row lists into a flow of decoded Plan lists.
 */
package com.rendalor.recipes.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

internal class PlansFlow(
    private val flow: Flow<List<EntityRow>>,
    private val repo: Repo,
    private val serializer: KSerializer<Plan>
) : Flow<List<Plan>> {
    override suspend fun collect(collector: FlowCollector<List<Plan>>) {
        // Each collect wraps the caller's collector anew; upstream errors pass straight through.
        flow.collect(PlansCollector(collector, repo, serializer))
    }
}
