/*
 * Input form of a group: title may be omitted, but lines must be present when decoding.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class GroupIn(
    val title: String? = null,
    val lines: List<LineIn>
)
