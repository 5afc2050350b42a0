package com.rendalor.recipes.voice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.rendalor.recipes.Report
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Continuous hands-free voice commands. Restarts the speech recognizer after each
 * result and falls through to other recognizers when one can't hear.
 */
class HandsFree(
    context: Context,
    private val lang: String,
    private val onCommand: (VoiceCommand) -> Unit,
) {
    /**
     * Application context, so this long-lived object doesn't hold an Activity.
     */
    private val ctx = context.applicationContext
    private val main = Handler(Looper.getMainLooper())
    /** The one queued restart; removing it leaves queued start, stop, pause and resume calls in place. */
    private val relisten = Runnable { listen() }

    private val _listening = MutableStateFlow(false)
    val listening: StateFlow<Boolean> = _listening
    private val _heard = MutableStateFlow("")
    val heard: StateFlow<String> = _heard
    private val _unavailable = MutableStateFlow(false)
    val unavailable: StateFlow<Boolean> = _unavailable
    private val _englishOnly = MutableStateFlow(false)
    val englishOnly: StateFlow<Boolean> = _englishOnly

    private var rec: SpeechRecognizer? = null
    private var running = false
    private var paused = false
    private var onDevice = false
    private var failsBeforeReady = 0

    /**
     * One way this phone can hear: engine (on-device or a service component) and language.
     * Collecting them all up front lets a hiccup in one fall through to the next, instead
     * of one bad engine silently killing the whole feature.
     */
    private data class Way(
        val onDevice: Boolean,
        val component: ComponentName?,
        val language: String,
        val englishFallback: Boolean,
    )

    /**
     * Order decides fallback: on-device first, then listed services ranked by rank(), then the
     * default recognizer only when no service was listed. For Hebrew each engine tries he-IL then
     * iw-IL, and English ways for every engine come after all Hebrew ones; two engines give four
     * Hebrew ways, then two English.
     */
    private val ways: List<Way> by lazy {
        val intent = Intent(RecognitionService.SERVICE_INTERFACE)
        /**
         * A failed query counts as no services.
         */
        val services = runCatching {
            ctx.packageManager.queryIntentServices(intent, 0)
                .map { ComponentName(it.serviceInfo.packageName, it.serviceInfo.name) }
        }.getOrDefault(emptyList())
        // Prefer Google's engines, in this order, over the rest.
        fun rank(c: ComponentName) = when {
            c.packageName == "com.google.android.googlequicksearchbox" -> 0
            c.packageName == "com.google.android.as" -> 1
            c.packageName.startsWith("com.google") -> 2
            else -> 3
        }
        val list = mutableListOf<Pair<Boolean, ComponentName?>>()
        if (Build.VERSION.SDK_INT >= 33 &&
            runCatching { SpeechRecognizer.isOnDeviceRecognitionAvailable(ctx) }.getOrDefault(false)
        ) list.add(true to null)
        services.sortedBy(::rank).forEach { list.add(false to it) }
        /**
         * The default recognizer is only added when no service was listed.
         */
        if (services.isEmpty() && SpeechRecognizer.isRecognitionAvailable(ctx)) list.add(false to null)

        // For Hebrew, try the device's Hebrew first and fall back to English when the
        // recognizer can't do it.
        val langs = if (lang == "he") listOf("he-IL", "iw-IL") else listOf("en-US")
        val out = mutableListOf<Way>()
        for ((od, c) in list) for (l in langs) out.add(Way(od, c, l, false))
        if (lang == "he") for ((od, c) in list) out.add(Way(od, c, "en-US", true))
        out
    }
    private var wayIx = 0
    private var wayWorked = false

    /**
     * Null once wayIx runs past the end, meaning every way has been tried.
     */
    private val currentWay get() = ways.getOrNull(wayIx)

    private fun make(): SpeechRecognizer? {
        val way = currentWay ?: return null
        return runCatching {
            val r = when {
                way.onDevice && Build.VERSION.SDK_INT >= 31 -> SpeechRecognizer.createOnDeviceSpeechRecognizer(ctx)
                way.component != null -> SpeechRecognizer.createSpeechRecognizer(ctx, way.component)
                else -> SpeechRecognizer.createSpeechRecognizer(ctx)
            }
            r.setRecognitionListener(listener)
            r
        }.getOrNull()
    }

    private var askedDownload = false

    /** Drop this engine and move to the next way to listen. Reports once if all are out. */
    private fun nextWay(why: String) {
        runCatching { rec?.destroy() }
        rec = null
        // Each new way starts with a clean record: it must reach ready on its own before client
        // errors are tolerated.
        wayIx++
        wayWorked = false
        failsBeforeReady = 0
        // Out of ways: stop for good and report once, listing every way tried.
        if (currentWay == null) {
            running = false
            _unavailable.value = true
            Report.error("hands-free", Exception("no way to listen ($why); tried ${ways.joinToString { "${if (it.onDevice) "on-device" else it.component?.packageName ?: "default"}/${it.language}" }}"))
            return
        }
        _englishOnly.value = currentWay?.englishFallback == true
        again(200)
    }

    private val recognizerIntent get() = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        putExtra(RecognizerIntent.EXTRA_LANGUAGE, currentWay?.language ?: "en-US")
        putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
        putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
    }

    /**
     * All entry points post to the main looper, so state is only touched on the main thread, where
     * SpeechRecognizer must be called.
     */
    fun start() = main.post {
        if (running) return@post
        running = true
        paused = false
        listen()
    }

    fun stop() = main.post {
        running = false
        main.removeCallbacks(relisten)
        runCatching { rec?.destroy() }
        rec = null
        _listening.value = false
    }

    /** Stop listening while the app needs the mic (e.g. speaking a step). */
    fun pause() = main.post {
        paused = true
        main.removeCallbacks(relisten)
        // cancel() keeps the recognizer for resume(), where stop() destroys it.
        runCatching { rec?.cancel() }
        _listening.value = false
    }

    fun resume() = main.post {
        if (!running || !paused) return@post
        paused = false
        // Give the mic a moment to free up after the app's own use before listening again.
        main.postDelayed(relisten, 350)
    }

    private fun listen() {
        if (!running || paused) return
        if (rec == null) rec = make()
        val r = rec
        if (r == null) {
            // Couldn't create on this engine — try the next way to hear before giving up.
            if (currentWay == null) {
                _unavailable.value = true
                running = false
                Report.error("hands-free", Exception("no speech recognizer on this phone"))
            } else {
                nextWay("can't create")
            }
            return
        }
        // A failed start retries the same way after 1.5 s instead of moving on.
        runCatching { r.startListening(recognizerIntent) }
            .onFailure { Report.error("hands-free start", it); again(1500) }
    }

    private fun again(ms: Long) {
        if (!running || paused) return
        // Clearing the pending restart first keeps at most one listen() queued, so error and
        // result callbacks can't stack restarts.
        main.removeCallbacks(relisten)
        main.postDelayed(relisten, ms)
    }

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) { _listening.value = true; wayWorked = true; failsBeforeReady = 0 }
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onEvent(eventType: Int, params: Bundle?) {}

        override fun onPartialResults(b: Bundle?) = handle(b?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).orEmpty(), false)
        override fun onResults(b: Bundle?) {
            handle(b?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).orEmpty(), true)
            // Restart right after each result to keep listening continuously.
            again(150)
        }

        override fun onError(error: Int) {
            _listening.value = false
            when (error) {
                // Network or server trouble: wait longer before listening again.
                SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_SERVER ->
                    again(2500)
                // Engine hiccup: just respawn a fresh recognizer with the same way. But if
                // this way never once produced a word and keeps flaking, move on instead of
                // retrying an engine that can't hear at all.
                SpeechRecognizer.ERROR_CLIENT, SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> {
                    runCatching { rec?.destroy() }
                    rec = null
                    // wayWorked only turns true in onReadyForSpeech, so a way that was ready even
                    // once is never dropped for these errors; otherwise the third failure in a row
                    // moves on.
                    if (!wayWorked && ++failsBeforeReady >= 3) { nextWay("client $error"); return }
                    again(900)
                }
                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> { running = false; _unavailable.value = true }
                // The language isn't usable here. If the on-device model is missing, ask once
                // for a download, then move to the next way to hear.
                SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED,
                SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE -> {
                    if (currentWay?.onDevice == true && error == SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE &&
                        Build.VERSION.SDK_INT >= 33 && !askedDownload
                    ) { askedDownload = true; runCatching { rec?.triggerModelDownload(recognizerIntent) } }
                    nextWay("language $error")
                }
                else -> again(200)
            }
        }
    }

    private fun handle(texts: List<String>, isFinal: Boolean) {
        // Keep the best (top) hypothesis on screen so you can see what it heard.
        val top = texts.firstOrNull { it.isNotBlank() } ?: return
        _heard.value = top
        // Fire the first hypothesis that parses as a command.
        val cmd = texts.firstNotNullOfOrNull { VoiceCommands.parse(it) } ?: return
        // Partial results only update heard; a command fires once per final result, from the first
        // hypothesis that parses.
        if (isFinal) onCommand(cmd) // commands only from the settled result
    }
}
