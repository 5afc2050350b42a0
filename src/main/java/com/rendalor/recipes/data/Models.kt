/*
 * Shared JSON settings, plus helpers that read primitive fields from a JsonObject and convert a
 * Version into its VersionIn input shape.
 */
package com.rendalor.recipes.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Unknown keys are skipped and defaults are always written; with coerceInputValues, a JSON null or
 * unknown enum value for a property that has a default decodes to that default.
 */
val json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    coerceInputValues = true
    isLenient = true
    encodeDefaults = true
}

/** The content of a primitive field (numbers and booleans too); null when absent or JSON null. */
fun str(o: JsonObject?, key: String): String? = (o?.get(key) as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

/**
 * JvmName is needed because this extension and the top-level str(JsonObject?, String) would
 * otherwise compile to the same static JVM signature.
 */
@JvmName("strOf")
fun JsonObject.str(key: String): String? = str(this, key)

/**
 * Copies fields one to one and rebuilds nested groups, lines and steps as input types; lines keep
 * only text and scaling, steps only text, timers and media_id.
 */
fun Version.toInput() = VersionIn(
    title = title,
    title_alt = title_alt,
    language = language,
    description = description,
    servings_qty = servings_qty,
    servings_text = servings_text,
    yield_text = yield_text,
    difficulty = difficulty,
    prep_min = prep_min,
    cook_min = cook_min,
    cook_max = cook_max,
    total_min = total_min,
    total_note = total_note,
    oven_temp = oven_temp,
    oven_unit = oven_unit,
    oven_type = oven_type,
    kosher_type = kosher_type,
    contains_fish = contains_fish,
    pesach = pesach,
    allergens = allergens,
    groups = groups.map { GroupIn(it.title, it.lines.map { l -> LineIn(l.text, l.scaling) }) },
    steps = steps.map { StepIn(it.text, it.timers, it.media_id) },
    notes = notes,
    attribution = attribution,
    cover_media_id = cover_media_id,
    media_ids = media_ids,
)
