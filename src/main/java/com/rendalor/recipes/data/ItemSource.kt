package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * One usage of an item inside a recipe. Every field has a default; only item_id is non-null.
 */
@Serializable
data class ItemSource(
    val item_id: String = "",
    val recipe_id: String? = null,
    val version_id: String? = null,
    val recipe_title: String? = null,
    /** Text of the recipe line that uses the item. */
    val line_text: String? = null,
    /** Numeric quantity of the line. */
    val qty: Double? = null,
    /** Unit of the quantity. */
    val unit: String? = null,
    /** Servings of the recipe. */
    val servings: Double? = null
)
