/*
 * Serializable reference to a media item by id, defaulting to a ready image with no known size or
 * duration.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class MediaRef(
    val id: String,
    val kind: String = "image",
    val status: String = "ready",
    val width: Int? = null,
    val height: Int? = null,
    val duration_s: Double? = null,
)
