/*
 * Carries one live session, with its participants and calls, as a kotlinx serializable value.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * Property names serve as the serialized keys, and any field missing from decoded input takes its
 * default: for example, state becomes scheduled, revision becomes 1, and both lists become empty.
 */
@Serializable
data class Live(
    val id: String,
    val host_id: String,
    val recipe_id: String? = null,
    val version_id: String? = null,
    val title: String,
    val mode: String = "cook_along",
    val state: String = "scheduled",
    val scheduled_at: String? = null,
    val started_at: String? = null,
    val ended_at: String? = null,
    val current_step: Int = 0,
    val timer_ends_at: String? = null,
    val timer_label: String? = null,
    val event_seq: Long = 0,
    val revision: Long = 1,
    val created_at: String? = null,
    val participants: List<LiveParticipant> = emptyList(),
    val calls: List<LiveCallState> = emptyList(),
)
