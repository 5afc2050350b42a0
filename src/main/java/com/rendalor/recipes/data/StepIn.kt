/*
 * Serializable counterpart of Step whose timers stay null when omitted, unlike Step's empty-list
 * default.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class StepIn(
    val text: String,
    val timers: List<StepTimer>? = null,
    val media_id: String? = null,
)
