package com.rendalor.recipes.data

import kotlinx.serialization.Serializable

/** Raw line input: {"text": "...", "scaling": "..."} */
@Serializable
data class LineIn(val text: String, val scaling: String? = null)
