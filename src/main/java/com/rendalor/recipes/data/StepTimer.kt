package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/** A timer named in a step: its length and an optional label. */
@Serializable
data class StepTimer(val seconds: Int, val label: String? = null)
