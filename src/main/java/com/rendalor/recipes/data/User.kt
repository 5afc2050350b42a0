/*
 * Models one user's account and preference record as an immutable value that kotlinx.serialization
 * can encode and decode.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * Every property except id has a default, so decoding accepts input that omits those keys and
 * fills in the default values.
 */
@Serializable
data class User(
    val id: String,
    val profile_key: String = "",
    val display_name: String = "",
    val role: String = "member",
    val signature_color: String = "#A64A29",
    val avatar_media_id: String? = null,
    val claimed: Boolean = false,
    val email: String? = null,
    val email_hint: String? = null,
    val ui_language: String? = null,
    val units: String? = null,
    val city: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val tzid: String? = null,
    val in_israel: Boolean? = null,
    val quiet_from: Int? = null,
    val quiet_to: Int? = null,
)
