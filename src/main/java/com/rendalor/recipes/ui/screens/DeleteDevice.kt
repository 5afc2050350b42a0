package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import kotlinx.serialization.json.JsonObject

internal suspend fun deleteDevice(
    repo: Repo,
    d: JsonObject,
    devices: MutableState<List<JsonObject>>,
) =
    // Only a device the server removed leaves the list; the result tells the caller.
    runCatching { repo.api.delete("/me/devices/${d.str("id")}") }.onSuccess {
        // Matches by whole-object equality, so every list entry equal to d is removed.
        devices.value = devices.value.filterNot { it == d }
    }
