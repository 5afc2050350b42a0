/*
 * Models one logged attempt at a recipe, optionally tied to a version, with a rating, note and
 * media.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * Keys missing from decoded input take these defaults.
 */
@Serializable
data class Attempt(
    val id: String,
    val recipe_id: String,
    val version_id: String? = null,
    val made_on: String = "",
    val rating: Int? = null,
    val note: String? = null,
    val media_ids: List<String> = emptyList(),
    val created_at: String? = null,
)
