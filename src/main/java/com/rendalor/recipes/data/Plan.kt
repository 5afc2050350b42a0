package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * A plan. Property names are snake_case and match the serialized field names.
 * [copied_from_id] refers to the plan this one was copied from, if any.
 * [entries] are the plan's entries.
 */
@Serializable
data class Plan(
    val id: String,
    val owner_id: String,
    val title: String,
    val kind: String = "week",
    val start_date: String,
    val end_date: String,
    val guests: Int? = null,
    val sharing: String = "private",
    val copied_from_id: String? = null,
    val notes: String? = null,
    val revision: Long = 1,
    val created_at: String? = null,
    val updated_at: String? = null,
    val entries: List<PlanEntry> = emptyList(),
)
