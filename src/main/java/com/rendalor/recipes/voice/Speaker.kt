/*
 * Wraps Android text-to-speech so callers may speak before the engine is initialised: say() parks
 * the request in pending until the init callback sets ready and replays it, and the progress
 * listener forwards start, finish and error to onStart and onDone.
 */
package com.rendalor.recipes.voice

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * Device text-to-speech. Speaks [text] in [lang] ("he"→Hebrew, else English).
 * Calls [onDone] when the utterance finishes or fails.
 */
class Speaker(context: Context) {
    private var ready = false
    private var pending: Pair<String, String>? = null
    var onStart: () -> Unit = {}   // fires when an utterance starts
    var onDone: () -> Unit = {}    // fires when an utterance ends or fails

    /**
     * Google's engine is chosen only when its package is installed; otherwise null leaves the
     * choice to TextToSpeech.
     */
    private val engine: String? = runCatching {
        context.packageManager.getPackageInfo("com.google.android.tts", 0); "com.google.android.tts"
    }.getOrNull()

    private val tts: TextToSpeech = TextToSpeech(context.applicationContext, { status ->
        ready = status == TextToSpeech.SUCCESS
        // If initialisation failed, ready stays false, so this replay just stores the request in
        // pending again.
        pending?.let { (t, l) -> pending = null; say(t, l) }
    }, engine)

    init {
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(id: String?) { onStart() }
            override fun onDone(id: String?) { onDone() }
            @Deprecated("Deprecated in Java")
            override fun onError(id: String?) { onDone() }
        })
    }

    fun say(text: String, lang: String) {
        // Only the latest request is kept; an earlier pending one is overwritten.
        if (!ready) { pending = text to lang; return }
        tts.language = if (lang == "he") Locale("he", "IL") else Locale.US
        // QUEUE_FLUSH cuts off whatever is currently speaking or queued.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "step")
    }

    fun stop() = runCatching { tts.stop() }
    fun release() = runCatching { tts.stop(); tts.shutdown() }
}
