/*
 * Serializable message record; absent media, creation time or kind decode as null, null or "text".
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class QuestionMessage(
    val id: String,
    val author_id: String,
    val text: String,
    val media_id: String? = null,
    val created_at: String? = null,
    val kind: String = "text"
)
