/*
 * Holds one comment record that kotlinx.serialization can encode and decode.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from decoded input; the rest are required.
 */
@Serializable
data class Comment(
    val id: String,
    val post_id: String = "",
    val author_id: String,
    val text: String,
    val media_id: String? = null,
    val hidden_by_owner: Boolean = false,
    val created_at: String? = null
)
