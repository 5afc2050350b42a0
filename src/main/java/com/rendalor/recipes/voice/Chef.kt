/*
 * Holds the voice chef's shared state as flows that are exposed read-only and written through
 * internal fields. If wakeRequest or sleepRequest is set, wake or sleep hands off to it instead of
 * setting the mode itself. Attaching cooking hooks, detaching the current ones and changing pages
 * are each described to the current session as bracketed text.
 */
package com.rendalor.recipes.voice

import android.content.Context
import com.rendalor.recipes.uiPrefs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Process-wide handle on the Gemini Live chef session.
 */
object Chef {
    enum class Mode { Off, Asleep, Awake }

    internal val _mode = MutableStateFlow(Mode.Off)
    val mode: StateFlow<Mode> = _mode
    internal val _session = MutableStateFlow<GeminiLive?>(null)
    val session: StateFlow<GeminiLive?> = _session
    internal val _cooking = MutableStateFlow<CookingHooks?>(null)
    val cooking: StateFlow<CookingHooks?> = _cooking
    internal val _lastError = MutableStateFlow<String?>(null)
    val lastError: StateFlow<String?> = _lastError
    internal val _wakeListening = MutableStateFlow(false)
    val wakeListening: StateFlow<Boolean> = _wakeListening
    internal val _wakeEnglish = MutableStateFlow(false)
    val wakeEnglish: StateFlow<Boolean> = _wakeEnglish
    var available = false
        internal set
    /**
     * Receives wake's first text and greet flag, and when set, wake leaves the mode unchanged.
     */
    internal var wakeRequest: ((String, Boolean) -> Unit)? = null

    fun wake(first: String = "", greet: Boolean = true) {
        val w = wakeRequest
        if (w != null) w(first, greet) else _mode.value = Mode.Awake
    }

    fun sleep() {
        val s = sleepRequest
        if (s != null) s() else _mode.value = Mode.Asleep
    }

    /** Runs the sleep request, if any, then marks the chef off. */
    fun off() {
        // The callback runs first so that Off is the final mode, whatever the callback sets
        // synchronously.
        sleepRequest?.invoke()
        _mode.value = Mode.Off
    }

    /** Clears the always-on preference and turns the chef off. */
    fun turnOff(ctx: Context) {
        ctx.uiPrefs().edit().putBoolean("chef_always", false).apply()
        off()
    }

    fun wakeWordOn(ctx: Context): Boolean =
        ctx.uiPrefs().getBoolean("chef_wake_word", true)

    // When unset, wake and sleep only update the mode.
    internal var sleepRequest: (() -> Unit)? = null
    fun attachCooking(h: CookingHooks) {
        _cooking.value = h
        // Tell her what's on the screen, so she knows what you're looking at.
        _session.value?.say("[She opened cooking mode for \"${h.version.title}\". ${recipeText(h)}]")
    }

    fun detachCooking(h: CookingHooks) {
        // Only the currently attached hooks can detach, so a stale screen leaving after a newer
        // one attached changes nothing and says nothing.
        if (_cooking.value == h) {
            _cooking.value = null
            _session.value?.say("[She left cooking mode.]")
        }
    }

    fun pageChanged(page: Int) {
        val h = _cooking.value ?: return
        // Page 0 is the ingredients and page n maps to steps[n - 1], so page 2 reads step index 1.
        // An out-of-range page gives null text.
        _session.value?.say("[Her cooking screen now shows ${if (page == 0) "the ingredients" else "step $page: ${h.version.steps.getOrNull(page - 1)?.text}"}]")
    }

    internal fun recipeText(h: CookingHooks): String {
        val version = h.version
        val sb = StringBuilder()
        sb.append("RECIPE: ${version.title}. INGREDIENTS (already scaled): ")
        // Checked keys are "group:line" index pairs, so "1:0" ticks the first line of the second
        // group.
        sb.append(
            version.groups.flatMapIndexed { gi, g ->
                g.lines.indices.map { li ->
                    "${h.lineText(gi, li)}${if (h.checked.contains("$gi:$li")) " (ticked)" else ""}"
                }
            }.joinToString("; ")
        )
        sb.append(". STEPS: ")
        sb.append(version.steps.mapIndexed { i, s -> "${i + 1}. ${s.text}" }.joinToString(" "))
        if (version.notes.isNotEmpty()) sb.append(" NOTES: ${version.notes.joinToString(" ")}")
        val p = h.page()
        // Page 3 of a 5-step recipe reads "step 3 of 5".
        sb.append(". Her screen shows ${if (p == 0) "the ingredients page" else "step $p of ${version.steps.size}"}")
        return sb.toString()
    }
}
