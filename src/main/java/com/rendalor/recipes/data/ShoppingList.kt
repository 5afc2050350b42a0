package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * A shopping list.
 *
 * @param id          Unique identifier.
 * @param owner_id    Owner user ID.
 * @param title       Display name.
 * @param sharing     Sharing mode; defaults to "private".
 * @param plan_id     Linked plan ID, or null.
 * @param is_default  Whether this is the user's default shopping list.
 * @param revision    Revision number.
 * @param created_at  Creation timestamp.
 * @param updated_at  Last update timestamp.
 * @param items       Items on the list.
 * @param event_date  Event date, or null.
 */
@Serializable
data class ShoppingList(
    val id: String,
    val owner_id: String,
    val title: String,
    val sharing: String = "private",
    val plan_id: String? = null,
    val is_default: Boolean = false,
    val revision: Long = 1L,
    val created_at: String? = null,
    val updated_at: String? = null,
    val items: List<ShoppingItem> = emptyList(),
    val event_date: String? = null,
)
