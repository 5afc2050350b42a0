/*
 * Serializable pantry row with defaulted state, source and revision fields, plus a language-based
 * display label.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class PantryItem(
    val id: String,
    val catalog_key: String? = null,
    val name: String,
    val state: String = "at_home",
    val source: String = "manual",
    val confidence: Double? = null,
    val confirmed_at: String? = null,
    /** Row revision; starts at 1 when not given. */
    val revision: Long = 1,
    val updated_at: String? = null,
    val catalog_he: String? = null,
    val catalog_en: String? = null,
) {
    /**
     * Any lang other than "he" reads catalog_en; a null catalog field falls back to name.
     */
    fun label(lang: String): String =
        (if (lang == "he") catalog_he else catalog_en) ?: name
}
