/*
 * Serializable user reaction; post_id is optional on decode and falls back to its default.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class Reaction(
    val post_id: String = "",
    val user_id: String,
    val reaction: String
)
