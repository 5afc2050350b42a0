/*
 * Serializable call state for one user; if fields are absent, it defaults to ringing with no ring
 * time.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class LiveCallState(
    val user_id: String,
    val state: String = "ringing",
    val rang_at: String? = null
)
