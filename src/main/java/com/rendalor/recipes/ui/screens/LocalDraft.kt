package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.VersionIn
import kotlinx.serialization.Serializable

// On-device editor draft, stored per id by LocalDrafts.

@Serializable
data class LocalDraft(val v: VersionIn, val cats: List<String>, val base: Long? = null, val at: Long = 0)
