package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState

import com.rendalor.recipes.data.Repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject

/** Stores the toggled value of the settings pref named by [key]. */
internal class PrefToggle(
    private val key: String,
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val prefs: MutableState<List<JsonObject>>,
) : (Boolean) -> Unit {
    /**
     * Each toggle writes the new value of key to the settings prefs held in prefs, passing null
     * before it.
     */
    override fun invoke(on: Boolean) {
        setSettingsPref(scope, repo, prefs, key, null, on)
    }
}
