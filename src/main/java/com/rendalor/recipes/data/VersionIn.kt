/*
 * Holds one recipe version as a kotlinx-serializable shape where only title is required and every
 * other field has a default, so partial input still decodes.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * Defaults for language, kosher_type, pesach, contains_fish and the lists are not null, so omitted
 * input yields "he", "unknown", false or empty.
 */
@Serializable
data class VersionIn(
    val title: String, val title_alt: String? = null, val language: String = "he",
    val description: String? = null,
    val servings_qty: Double? = null, val servings_text: String? = null, val yield_text: String? = null,
    val difficulty: String? = null,
    val prep_min: Int? = null, val cook_min: Int? = null, val cook_max: Int? = null,
    val total_min: Int? = null, val total_note: String? = null,
    val oven_temp: Int? = null, val oven_unit: String? = null, val oven_type: String? = null,
    val kosher_type: String = "unknown",
    val contains_fish: Boolean = false, val pesach: String = "unknown", val allergens: List<String> = emptyList(),
    val groups: List<GroupIn> = emptyList(), val steps: List<StepIn> = emptyList(),
    val notes: List<String> = emptyList(), val attribution: String? = null,
    val cover_media_id: String? = null, val media_ids: List<String> = emptyList(),
)
