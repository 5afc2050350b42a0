/*
 * Serializable message from an author; kind defaults to text, and text and media_id are optional.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class LiveMessage(
    val id: String,
    val author_id: String,
    val kind: String = "text",
    val text: String? = null,
    val media_id: String? = null,
    val created_at: String = ""
)
