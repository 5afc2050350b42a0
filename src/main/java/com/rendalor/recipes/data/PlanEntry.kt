/*
 * Holds one plan entry for a date and meal, where only id, plan_id, date and meal are required.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * With no renaming annotations, the serialized keys are exactly these snake_case property names.
 */
@Serializable
data class PlanEntry(
    val id: String,
    val plan_id: String,
    val date: String,
    val meal: String,
    val recipe_id: String? = null,
    val version_id: String? = null,
    val free_text: String? = null,
    val servings: Double? = null,
    val assignee_id: String? = null,
    val position: Int = 0,
)
