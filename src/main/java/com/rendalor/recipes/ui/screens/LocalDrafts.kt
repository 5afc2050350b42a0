/*
 * Keeps editor drafts on the device as one JSON-encoded LocalDraft per id in a private
 * SharedPreferences file; save overwrites any earlier draft for that id, and clear removes it.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import android.content.SharedPreferences
import com.rendalor.recipes.data.json

object LocalDrafts {
    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences("editor_drafts", Context.MODE_PRIVATE)
    // Returns null when nothing is stored or the stored draft can't be decoded.
    fun load(ctx: Context, id: String): LocalDraft? =
        prefs(ctx).getString(id, null)?.let { runCatching { json.decodeFromString(LocalDraft.serializer(), it) }.getOrNull() }
    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so no
     * success result is returned.
     */
    fun save(ctx: Context, id: String, d: LocalDraft) { prefs(ctx).edit().putString(id, json.encodeToString(LocalDraft.serializer(), d)).apply() }
    fun clear(ctx: Context, id: String) { prefs(ctx).edit().remove(id).apply() }
}
