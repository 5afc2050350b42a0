package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/** Scratch-pad bullet pinned to a category: a plain text line with a done-toggle and an optional `shared` flag. */
@Serializable
data class CategoryNote(
    val id: String,
    val category_id: String,
    val owner_id: String,
    val text: String = "",
    val done: Boolean = false,
    val shared: Boolean = false,
    val recipe_id: String? = null,
    val revision: Long = 1,
    val created_at: String? = null,
)
