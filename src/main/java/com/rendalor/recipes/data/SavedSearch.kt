/*
 * Describes a named saved search whose query is free-form JSON, serializable with
 * kotlinx.serialization.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Missing query decodes as an empty JSON object, missing created_at as null.
 */
@Serializable
data class SavedSearch(
    val id: String,
    val name: String,
    val query: JsonObject = JsonObject(emptyMap()),
    val created_at: String? = null,
)
