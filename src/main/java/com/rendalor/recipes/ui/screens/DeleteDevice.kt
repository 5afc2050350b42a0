package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import kotlinx.serialization.json.JsonObject

internal suspend fun deleteDevice(
    repo: Repo,
    d: JsonObject,
    devices: MutableState<List<JsonObject>>,
) {
    // Any failure of the delete call is discarded, so the device is dropped from the list whether
    // or not the server removed it.
    runCatching { repo.api.delete("/me/devices/${d.str("id")}") }
    // Matches by whole-object equality, so every list entry equal to d is removed.
    devices.value = devices.value.filterNot { it == d }
}
