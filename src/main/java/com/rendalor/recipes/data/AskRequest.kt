package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/** A question to a person, optionally about a recipe step. */
@Serializable
data class AskRequest(val to_user_id: String, val text: String, val recipe_id: String? = null, val step: Int? = null)
