package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo

/** Post a draft-review comment on the backend; the result tells whether it was stored. */
suspend fun postDraftComment(recipe: Recipe, body: String) =
    runCatching {
        Graph.repo.call(
            "POST",
            "/recipes/${recipe.id}/draft-comments",
            """{"text":${Repo.q(body)}}""",
        )
    }
