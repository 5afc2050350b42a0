/*
 * Posts the current search text to the AI search endpoint, then writes the returned ids or an
 * error text for lang into shared state, and clears the busy flag.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.errorText
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

internal class SearchAiRequest(
    private val repo: Repo,
    private val queryState: MutableState<SearchQuery>,
    private val idsState: MutableState<List<String>?>,
    private val lang: String,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        runCatching {
            // A response without an ids field sets the id list to null rather than empty.
            repo.api.post("/ai/search", """{"query":${Repo.q(queryState.value.text)}}""")
        }.onSuccess { idsState.value = it["ids"]?.jsonArray?.map { element -> element.jsonPrimitive.content } }
            .onFailure { errorState.value = it.errorText(lang) }
        busyState.value = false
    }
}
