package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

@Serializable
data class ShoppingItem(
    val id: String,
    val list_id: String,
    val catalog_key: String? = null,
    val name: String,
    val qty: Double? = null,
    val unit: String? = null,
    val aisle: String = "other",
    val checked: Boolean = false,
    val checked_by: String? = null,
    val checked_at: String? = null,
    val manual: Boolean = false,
    val note: String? = null,
    val added_by: String? = null,
    val revision: Long = 1,
    val created_at: String? = null,
    val sources: List<ItemSource> = emptyList(),
    val catalog_he: String? = null,
    val catalog_en: String? = null,
    val claim: String? = null,
    val claimed_by: String? = null,
    val claimed_at: String? = null
) {
    fun label(lang: String): String {
        // A manual item whose script (Hebrew or not) matches the UI language shows its own name;
        // otherwise the catalog name for the language is used, falling back to the item name.
        if (manual) {
            // One character in the Unicode Hebrew block (U+0590–U+05FF) is enough to treat the
            // whole name as Hebrew.
            val isHebrew = name.any { it.code in 0x590..0x5FF }
            if ((lang == "he") == isHebrew) return name
        }
        // Any language other than "he" reads catalog_en, and a missing catalog name falls back to
        // name, so a label is always returned.
        return (if (lang == "he") catalog_he else catalog_en) ?: name
    }
}
