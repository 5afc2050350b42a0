/*
 * Serializable record of a user's session membership, ready step, and join and leave times.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * When decoding, only user_id is required; missing fields take their default values.
 */
@Serializable
data class LiveParticipant(
    val session_id: String = "",
    val user_id: String,
    val ready_step: Int? = null,
    val joined_at: String? = null,
    val left_at: String? = null
)
