/*
 * Maps a JSON element to its primitive's content string. A non-primitive element makes
 * jsonPrimitive throw.
 */
package com.rendalor.recipes.ui.screens

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive

internal object JsonPrimitiveContent : (JsonElement) -> CharSequence { override fun invoke(it: JsonElement) = it.jsonPrimitive.content }
