/*
 * Serializable comment linking text to recipe and author ids; only created_at may be omitted, and
 * it defaults to null.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class DraftComment(
    val id: String,
    val recipe_id: String,
    val author_id: String,
    val text: String,
    val created_at: String? = null,
)
