/*
 * Serializable titled group of lines; both fields have defaults, so an empty JSON object decodes.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class Group(
    val title: String? = null,
    val lines: List<Line> = emptyList()
)
