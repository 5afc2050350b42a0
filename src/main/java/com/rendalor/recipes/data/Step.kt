/*
 * Serializable step with text, timers defaulting to an empty list, and optional media_id.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class Step(
    val text: String,
    val timers: List<StepTimer> = emptyList(),
    val media_id: String? = null,
)
