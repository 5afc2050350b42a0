package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo

/** Post a draft-review comment on the backend. */
suspend fun postDraftComment(recipe: Recipe, body: String) {
    // Failures are swallowed; the caller cannot tell whether the comment was stored.
    runCatching {
        Graph.repo.call(
            "POST",
            "/recipes/${recipe.id}/draft-comments",
            """{"text":${Repo.q(body)}}""",
        )
    }
}
