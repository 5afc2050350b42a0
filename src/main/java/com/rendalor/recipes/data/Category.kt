/*
 * Defines a kotlinx-serializable category record; every field except id has a default, so input
 * lacking those fields still decodes.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val id: String,
    val kind: String = "category",
    val name_en: String = "",
    val name_he: String = "",
    val position: Int = 100,
    val cover_media_id: String? = null,
    val created_by: String? = null,
    val revision: Long = 1,
)
