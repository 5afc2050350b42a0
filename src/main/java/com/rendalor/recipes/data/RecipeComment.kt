package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * A comment on a recipe.
 * Optionally carries a media attachment (media_id).
 */
@Serializable
data class RecipeComment(
    val id: String,
    val author_id: String,
    val text: String,
    val media_id: String? = null,
    val created_at: String? = null
)
