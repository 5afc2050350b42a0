package com.rendalor.recipes.data

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Write one incoming websocket message into the `live` entity store. */
internal suspend fun Repo.putLiveMessage(s: JsonObject) =
    putLocal("live", s["id"]!!.jsonPrimitive.content, s)
