package com.rendalor.recipes.cooking

/**
 * What a timer needs to know.
 */
data class TimerRequest(
    val label: String,
    val seconds: Int,
    val recipeTitle: String,
    val recipeId: String?,
    val step: Int?,
    val servings: Double?,
)
