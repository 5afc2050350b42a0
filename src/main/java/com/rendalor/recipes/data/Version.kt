package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * One immutable revision of a Recipe.
 */
@Serializable
data class Version(
    val id: String,
    val recipe_id: String,
    val version_no: Int = 1,
    val state: String = "draft",
    val title: String = "",
    val title_alt: String? = null,
    val language: String = "en",
    val description: String? = null,
    val servings_qty: Double? = null,
    val servings_text: String? = null,
    val yield_text: String? = null,
    val difficulty: String? = null,
    val prep_min: Int? = null,
    val cook_min: Int? = null,
    val cook_max: Int? = null,
    val total_min: Int? = null,
    val total_note: String? = null,
    val oven_temp: Int? = null,
    val oven_unit: String? = null,
    val oven_type: String? = null,
    val kosher_type: String = "unknown",
    val kosher_reviewed_by: String? = null,
    val kosher_reviewed_at: String? = null,
    val contains_fish: Boolean = false,
    val pesach: String = "unknown",
    val allergens: List<String> = emptyList(),
    val groups: List<Group> = emptyList(),
    val steps: List<Step> = emptyList(),
    val notes: List<String> = emptyList(),
    val uncertain: List<String> = emptyList(),
    val attribution: String? = null,
    val cover_media_id: String? = null,
    val media_ids: List<String> = emptyList(),
    val ai_generated: Boolean = false,
    val created_by: String? = null,
    val revision: Long = 1L,
    val created_at: String? = null,
    val updated_at: String? = null,
    val published_at: String? = null,
) {
    /** Base (unscaled) recipe servings, best-effort from qty/text. */
    val servingsBase: Double?
        get() = servings_qty ?: Regex("""(\d+(?:\.\d+)?)""").find(servings_text ?: yield_text ?: "")
            ?.value?.toDoubleOrNull()

    /** Total time, or prep plus the longest cook time when no total is given; null if not positive. */
    val totalMinutes: Int?
        get() = (total_min ?: listOfNotNull(prep_min, cook_max ?: cook_min)
            .takeIf { it.isNotEmpty() }?.sum())?.takeIf { it > 0 }
}
