/*
 * Describes one serializable meal record whose fields other than id and owner_id all have
 * defaults, so input that leaves those fields out can still decode.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * When absent, revision starts at 1 and the nullable fields become null.
 */
@Serializable
data class Meal(
    val id: String,
    val owner_id: String,
    val title: String = "",
    val eaten_on: String = "",
    val note: String? = null,
    val media_ids: List<String> = emptyList(),
    val recipe_ids: List<String> = emptyList(),
    val revision: Long = 1,
    val created_at: String? = null,
    val dishes: List<String> = emptyList(),
    val meal_type: String? = null,
    val diners: Int? = null,
)
