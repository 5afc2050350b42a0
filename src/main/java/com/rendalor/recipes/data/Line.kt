package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * A recipe line with its parsed parts: quantity range, unit, item and note.
 * Fields left at their defaults are omitted when encoded.
 */
@Serializable
data class Line(
    val text: String,
    val qty_min: Double? = null,
    val qty_max: Double? = null,
    val unit: String? = null,
    val item: String = "",
    val note: String? = null,
    val key: String? = null,
    val scaling: String = "linear",
    val optional: Boolean? = null,
)
