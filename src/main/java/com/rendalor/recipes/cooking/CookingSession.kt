/*
 * Keeps at most one cooking session in memory as a StateFlow and mirrors it to SharedPreferences
 * as JSON so it survives restarts. Construction restores the stored session, while update replaces
 * it and clear removes both copies.
 */
package com.rendalor.recipes.cooking

import android.content.Context
import com.rendalor.recipes.data.json
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/** One active cooking session, persisted in preferences and kept for up to 12 hours. */
class CookingSession(context: Context) {
    @Serializable
    data class Session(
        val recipeId: String,
        val title: String,
        val page: Int,
        val steps: Int,
        // Chosen servings, null when none were set.
        val servings: Double? = null,
        val at: Long,
        // Version this session runs, null when none was pinned.
        val versionId: String? = null,
    )

    private val prefs = context.getSharedPreferences("cooking", Context.MODE_PRIVATE)
    /**
     * This must stay declared after prefs, because load reads prefs while the object is being
     * constructed.
     */
    private val _current = MutableStateFlow(load())
    val current: StateFlow<Session?> = _current

    /**
     * An unreadable or undecodable entry gives null. So does one 12 hours old or more: saved 13
     * hours ago, its age of 46,800,000 ms is not below 43,200,000.
     */
    private fun load(): Session? =
        runCatching {
            prefs.getString("session", null)?.let { json.decodeFromString<Session>(it) }
        }.getOrNull()
            ?.takeIf { System.currentTimeMillis() - it.at < 12L * 60 * 60 * 1000 }

    fun update(
        recipeId: String,
        title: String,
        page: Int,
        steps: Int,
        servings: Double?,
        versionId: String? = null,
    ) {
        // Each update stamps the current time, so the 12-hour window restarts.
        val session = Session(recipeId, title, page, steps, servings, System.currentTimeMillis(), versionId)
        _current.value = session
        // The flow changes at once, while apply writes to disk asynchronously.
        prefs.edit().putString("session", json.encodeToString(session)).apply()
    }

    fun clear() {
        _current.value = null
        prefs.edit().remove("session").apply()
    }
}
