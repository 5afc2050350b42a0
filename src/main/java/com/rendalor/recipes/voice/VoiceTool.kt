package com.rendalor.recipes.voice

import kotlinx.serialization.json.JsonObject

/** A device capability available in voice mode. */
class VoiceTool(
    val name: String,
    val description: String,
    /** property name → (type, description), e.g. "name" to ("string", "The event's name"). */
    val params: Map<String, Pair<String, String>> = emptyMap(),
    val required: List<String> = emptyList(),
    /** Runs the tool and returns its text result. */
    val run: suspend (JsonObject) -> String,
)
