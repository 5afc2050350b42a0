/*
 * Carries a failed response's HTTP status, server error code, message and optional JSON details.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.json.JsonElement

class ApiException(
    val status: Int,
    val code: String,
    override val message: String,
    val details: JsonElement? = null,
) : Exception(message)
