package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * A question on a recipe, with its message thread in [messages].
 *
 * [revision], [unread] and [messages] fall back to their defaults when absent
 * from the serialized form.
 */
@Serializable
data class Question(
    val id: String,
    val recipe_id: String? = null,
    val step: Int? = null,
    val asker_id: String,
    val to_user_id: String,
    val last_message_at: String? = null,
    val created_at: String? = null,
    val revision: Long = 1L,
    val unread: Boolean = false,
    val messages: List<QuestionMessage> = emptyList(),
)
