/*
 * Serializable record pairing a user id with a role and publish flag.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/**
 * Input without can_publish decodes it as false.
 */
@Serializable
data class Access(
    val user_id: String,
    val role: String,
    val can_publish: Boolean = false
)
