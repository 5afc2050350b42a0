/*
 * Models one notification as serializable data, with optional Hebrew and English title and body
 * text.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * Only id and kind lack defaults, so decoding requires them; any other field may be omitted.
 */
@Serializable
data class AppNotification(
    val id: String,
    val kind: String,
    val actor_id: String? = null,
    val entity: String? = null,
    val entity_id: String? = null,
    val title_he: String? = null,
    val title_en: String? = null,
    val body_he: String? = null,
    val body_en: String? = null,
    val read_at: String? = null,
    val created_at: String = "",
)
