/*
 * Posts a kosher review of a recipe's published version with the chosen kosher type and the
 * version's fish flag, and discards any failure.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.Version

internal suspend fun submitKosherReview(repo: Repo, recipe: Recipe, kosherType: String, c: Version) {
    runCatching {
        val body = """{"kosher_type":"$kosherType","contains_fish":${c.contains_fish},"which":"published"}"""
        repo.call("POST", "/recipes/${recipe.id}/kosher-review", body)
    }
}
