package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo

/** Build the kosher-review POST body from the dialog fields and POST it; the result tells whether it was stored. */
suspend fun postKosherReview(
    recipe: Recipe,
    which: String,
    kosherState: MutableState<String?>,
    fishState: MutableState<Boolean>,
    pesachState: MutableState<String?>,
) =
    // contains_fish goes in as a bare true/false literal; the text fields pass through q and are
    // read from their states at call time.
    runCatching {
        Graph.repo.call(
            "POST",
            "/recipes/${recipe.id}/kosher-review",
            """{"kosher_type":${Repo.q(kosherState.value)},"contains_fish":${fishState.value},"pesach":${Repo.q(pesachState.value)},"which":${Repo.q(which)}}""",
        )
    }
