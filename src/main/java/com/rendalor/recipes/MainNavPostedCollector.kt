/*
 * Announces each successful post with a snackbar, choosing the wording from the emitted post kind
 * and the language.
 */
package com.rendalor.recipes

import androidx.compose.material3.SnackbarHostState
import com.rendalor.recipes.ui.common.tr
import kotlinx.coroutines.flow.FlowCollector

class MainNavPostedCollector(private val snackbar: SnackbarHostState, private val ctxLang: String) :
    FlowCollector<String> {
    override suspend fun emit(s: String) {
        // Only "reel" and "story" get their own wording, and any other string falls back to the
        // generic posted message.
        val msg =
            when (s) {
                "reel" -> tr(ctxLang, "הרילס עלה", "Your reel is up")
                "story" -> tr(ctxLang, "הסטורי עלה", "Your story is up")
                else -> tr(ctxLang, "פורסם", "Posted")
            }
        snackbar.showSnackbar(msg)
    }
}
