package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User

/**
 * Sets a collaborator's role on the recipe; can_publish is always sent as false.
 * The result tells whether it was stored.
 */
suspend fun updateTastingRole(recipe: Recipe, user: User, role: String) =
    runCatching {
        Graph.repo.call(
            "PUT", "/recipes/${recipe.id}/access/${user.id}",
            """{"role":${Repo.q(role)},"can_publish":false}""",
        )
    }
