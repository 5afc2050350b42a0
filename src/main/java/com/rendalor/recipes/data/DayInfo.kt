/*
 * Serializable record of one calendar day; only date is required, and every other field falls back
 * to an empty or null default when absent.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class DayInfo(
    val date: String,
    val hebrew: String = "",
    val candle_lighting: String? = null,
    val havdalah: String? = null,
    val parsha: String? = null,
    val holidays: List<String> = emptyList(),
)
