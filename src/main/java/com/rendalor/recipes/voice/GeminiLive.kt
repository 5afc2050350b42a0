/*
 * Runs a two-way spoken conversation over a WebSocket. start fetches a token and model name from
 * the app's API, connect opens the socket and sends the setup message, and onServer handles each
 * reply. When setup first completes, startAudio launches three coroutines: one streams 16 kHz
 * microphone PCM up the socket, one plays 24 kHz model audio taken from the audioOut channel, and
 * one watches the play head to switch between Listening and Speaking and to stop after idleMs of
 * quiet. Before setup, a closed socket is retried on the next API version; after setup, a saved
 * resumption handle lets the session reconnect. fail and stop both end in shutDown, which releases
 * everything and calls onClosed.
 */
package com.rendalor.recipes.voice

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.os.Build
import android.os.SystemClock
import android.util.Base64
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Report
import com.rendalor.recipes.data.ApiException
import com.rendalor.recipes.data.json
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * One live voice session with Gemini. Owns the socket, the mic and the
 * speaker for the whole session.
 */
class GeminiLive(
    context: Context,
    private val system: String,
    private val tools: List<VoiceTool>,
    private val idleMs: Long = 120_000,
    private val onClosed: () -> Unit,
) {
    /**
     * Connecting until setupComplete, then Listening or Speaking as set by the watcher, and
     * finally Closed after stop or Failed after fail.
     */
    enum class State { Connecting, Listening, Speaking, Closed, Failed }

    private val ctx = context.applicationContext
    /**
     * With SupervisorJob, a child that fails does not cancel its siblings, so one failing
     * coroutine leaves the mic, player and watcher running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _state = MutableStateFlow(State.Connecting)
    val state: StateFlow<State> = _state
    /**
     * heard and said hold the user's and the model's transcript for the current turn; the first
     * piece of a new turn replaces the old text.
     */
    private val _heard = MutableStateFlow("")
    val heard: StateFlow<String> = _heard
    private val _said = MutableStateFlow("")
    val said: StateFlow<String> = _said
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private var ws: WebSocket? = null
    private var track: AudioTrack? = null
    private var mic: Job? = null
    private var player: Job? = null
    private var watcher: Job? = null
    /**
     * Unbounded, so trySend from the socket thread never drops a chunk; shutDown closes it, which
     * ends the player loop.
     */
    private val audioOut = Channel<ByteArray>(Channel.UNLIMITED)

    // Frames handed to the speaker; compared with the play head, it tells
    // whether audio is still playing.
    @Volatile private var written = 0L
    /**
     * Refreshed by setup, transcripts, incoming audio, tool replies, turn ends and ongoing
     * playback; the watcher stops the session once it is older than idleMs.
     */
    @Volatile private var lastActivity = System.currentTimeMillis()
    /**
     * Set once by shutDown and read from socket callbacks and IO coroutines.
     */
    @Volatile private var closed = false
    /**
     * True from setupComplete until a resume starts; say and the mic send nothing while it is
     * false, and the socket callbacks use it to choose between a version retry and a resume.
     */
    private var ready = false
    /**
     * Set again on turnComplete, so the next transcript piece clears the old text instead of being
     * appended to it.
     */
    private var newTurn = true
    private var newTurnOut = true
    /**
     * Keeps startAudio and the opening turn to the first setupComplete, so a resumed session does
     * not open a second speaker or mic.
     */
    private var audioStarted = false
    private var resumeHandle: String? = null
    /**
     * Never reset, so the five-resume limit counts over the whole session.
     */
    private var reconnects = 0
    private var token = ""
    private var model = ""
    /**
     * Index into versions of the socket currently in use, so resume reconnects on the version that
     * worked.
     */
    private var workingVersion = 0
    private val versions = listOf("v1beta", "v1alpha")
    private var firstText: String? = null
    private var openingNote: String? = null
    /**
     * Elapsed-realtime time of the first setupComplete; zero means setup never completed or usage
     * was already reported.
     */
    private var openedAt = 0L
    /**
     * The audio mode in force before startAudio switched it, put back by shutDown.
     */
    private var oldMode = AudioManager.MODE_NORMAL

    private val am = ctx.getSystemService(AudioManager::class.java)!!

    /**
     * A read timeout of zero lets the socket sit quiet without being dropped, and the 20 s ping
     * keeps the connection alive.
     */
    private val http = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .pingInterval(20, TimeUnit.SECONDS)
        .build()

    /**
     * The opening argument is used only when first is null or blank.
     */
    fun start(first: String? = null, opening: String? = null) {
        // Text sent as the first turn once setup completes; blank counts as none.
        this.firstText = first?.takeIf { it.isNotBlank() }
        this.openingNote = opening
        scope.launch {
            try {
                val reply = Graph.repo.api.post("/voice/token")
                // A missing key throws, which the catch below reports as "network", since that is
                // not an ApiException.
                token = reply["token"]!!.jsonPrimitive.content
                model = reply["model"]!!.jsonPrimitive.content
                // A stop() while the token was on its way has shut the session: no socket then.
                synchronized(this@GeminiLive) { if (!closed) connect(token, model, 0) }
            } catch (e: Exception) {
                Report.error("voice token", e)
                // The server's error code, or "network" when there is none.
                fail((e as? ApiException)?.code ?: "network")
            }
        }
    }

    /**
     * attempt picks the API version and is stored, so a later resume reuses the same one.
     */
    private fun connect(token: String, model: String, attempt: Int) {
        workingVersion = attempt
        val method = "BidiGenerateContentConstrained"
        val version = versions[attempt]
        val url = "$LIVE/ws/" +
            "google.ai.generativelanguage.$version.GenerativeService.$method" +
            "?access_token=" + URLEncoder.encode(token, "UTF-8")
        // Every call replaces ws, and the listener checks identity, so events from a socket given
        // up by a retry or resume are ignored.
        ws = http.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // The server answers with setupComplete; because setup carries resumeHandle when
                // one is saved, the same path resumes a session.
                webSocket.send(setup(model).toString())
            }
            override fun onMessage(webSocket: WebSocket, text: String) {
                if (webSocket === ws) onServer(text)
            }
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                if (webSocket === ws) onServer(bytes.utf8())
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // An earlier socket only gets its close handshake finished.
                if (webSocket !== ws) { webSocket.close(1000, null); return }
                // Not set up yet: try the next API version.
                if (!ready && attempt + 1 < versions.size && !closed) {
                    webSocket.close(1000, null)
                    connect(token, model, attempt + 1)
                    return
                }
                // An abnormal close after setup tries a resume first; the new socket is already in
                // ws, so the old one is just closed.
                if (ready && !closed && code != 1000 && resume()) {
                    webSocket.close(1000, null)
                    return
                }
                if (code != 1000 && !closed) Report.error("voice closed $code", Exception(reason))
                webSocket.close(1000, null)
                if (!closed) {
                    // For example, code 1011 before setup with no versions left fails with the
                    // reason, or "closed 1011" when the reason is blank; a 1000 close, or a drop
                    // after setup that cannot resume, stops quietly.
                    if (code != 1000 && !ready) fail(reason.ifBlank { "closed $code" }) else stop()
                }
            }

            // Same order as onClosing: next version before setup, a resume after it, otherwise
            // fail with "network".
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (webSocket !== ws) return
                if (!ready && attempt + 1 < versions.size && !closed) {
                    connect(token, model, attempt + 1)
                    return
                }
                if (ready && resume()) return
                Report.error("voice socket ${response?.code}", t)
                fail("network")
            }
        })
    }

    /**
     * Each tool param maps a name to a (type, description) pair; a pair like ("NUMBER", "How
     * many") under "count" becomes properties.count with those two fields, and parameters is left
     * out when a tool has none.
     */
    private fun setup(model: String): JsonObject = buildJsonObject {
        putJsonObject("setup") {
            put("model", "models/$model")
            putJsonObject("generationConfig") {
                putJsonArray("responseModalities") { add(JsonPrimitive("AUDIO")) }
            }
            putJsonObject("systemInstruction") {
                putJsonArray("parts") { add(buildJsonObject { put("text", system) }) }
            }
            putJsonArray("tools") { add(buildJsonObject {
                putJsonArray("functionDeclarations") {
                    tools.forEach { t -> add(buildJsonObject {
                        put("name", t.name); put("description", t.description)
                        if (t.params.isNotEmpty()) putJsonObject("parameters") {
                            put("type", "OBJECT")
                            putJsonObject("properties") {
                                t.params.forEach { (k, v) -> putJsonObject(k) {
                                    put("type", v.first); put("description", v.second) } }
                            }
                            if (t.required.isNotEmpty()) putJsonArray("required") {
                                t.required.forEach { add(JsonPrimitive(it)) } }
                        }
                    }) }
                }
            }) }
            // Transcripts of both what is heard and what is said.
            putJsonObject("inputAudioTranscription") { }
            putJsonObject("outputAudioTranscription") { }
            // Asks the server to compress old context with a sliding window.
            putJsonObject("contextWindowCompression") { putJsonObject("slidingWindow") { } }
            // An empty object asks for resumption handles; with a saved handle it also resumes
            // that session.
            putJsonObject("sessionResumption") { resumeHandle?.let { put("handle", it) } }
        }
    }

    /** Reconnects with the saved resumption handle, at most five times. */
    private fun resume(): Boolean {
        // An empty token means start never got one, so nothing can reconnect.
        if (closed || resumeHandle == null || reconnects >= 5 || token.isEmpty()) return false
        reconnects++
        ready = false
        // ready was just cleared, so the new socket's early close or failure takes the
        // version-retry path, and the mic and say send nothing until its setupComplete.
        connect(token, model, workingVersion)
        return true
    }

    private fun onServer(raw: String) {
        // Messages that are not a JSON object are dropped.
        val msg = runCatching { json.parseToJsonElement(raw).jsonObject }.getOrNull() ?: return
        when {
            "setupComplete" in msg -> {
                // openedAt is set only the first time, so reported usage runs from the first setup
                // across resumes.
                ready = true; if (openedAt == 0L) openedAt = SystemClock.elapsedRealtime(); _state.value = State.Listening
                lastActivity = System.currentTimeMillis()
                if (!audioStarted) {
                    audioStarted = true; startAudio()
                    // The first turn is firstText, else openingNote, else the built-in prompt,
                    // each sent as complete so the model answers at once.
                    firstText?.let { say(it, true) } ?: say(
                        openingNote
                            ?: "[She just called you by name to start talking. Answer in one or two words, like \"Yes?\" or \"\u05db\u05df?\", in her language.]",
                        true,
                    )
                }
            }
            "serverContent" in msg -> {
                val sc = msg["serverContent"]!!.jsonObject
                // What the user said, appended to the current turn.
                (sc["inputTranscription"] as? JsonObject)?.get("text")?.jsonPrimitive?.content
                    ?.let {
                        // The first piece after a turnComplete replaces the previous turn's text.
                        if (newTurn) { _heard.value = ""; newTurn = false }
                        _heard.value += it; lastActivity = System.currentTimeMillis()
                    }
                (sc["modelTurn"] as? JsonObject)?.get("parts")?.jsonArray?.forEach { part ->
                    val data = (part as? JsonObject)?.get("inlineData")?.jsonObject
                        ?.get("data")?.jsonPrimitive?.content ?: return@forEach
                    // Audio that arrives before the reply's transcription clears the last reply's
                    // text, and clearing newTurnOut makes the transcription below append.
                    if (_said.value.isNotEmpty() && newTurnOut) { _said.value = ""; newTurnOut = false }
                    // After shutDown the channel is closed and trySend just fails.
                    audioOut.trySend(Base64.decode(data, Base64.DEFAULT))
                    lastActivity = System.currentTimeMillis()
                }
                (sc["outputTranscription"] as? JsonObject)?.get("text")?.jsonPrimitive?.content
                    ?.let {
                        if (newTurnOut) { _said.value = ""; newTurnOut = false }
                        _said.value += it
                    }
                // On interruption, queued and buffered audio is dropped so the model falls silent
                // at once.
                if (sc["interrupted"]?.jsonPrimitive?.content == "true") flushSpeaker()
                if (sc["turnComplete"]?.jsonPrimitive?.content == "true") { newTurn = true; newTurnOut = true; lastActivity = System.currentTimeMillis() }
            }
            "toolCall" in msg -> {
                // Calls run in a coroutine so the socket thread is not blocked while tools work.
                val calls = msg["toolCall"]!!.jsonObject["functionCalls"] as? JsonArray ?: return
                scope.launch {
                    val responses = buildJsonArray {
                        for (call in calls) {
                            val obj = call.jsonObject
                            val name = obj["name"]?.jsonPrimitive?.content ?: continue
                            val args = obj["args"] as? JsonObject ?: JsonObject(emptyMap())
                            val text = runCatching {
                                withContext(Dispatchers.Main) {
                                    // Tools run on the main thread; an unknown name answers
                                    // "unknown tool" and a thrown error answers "failed: " plus
                                    // its message, so each named call gets a reply. A call with no
                                    // name is skipped.
                                    tools.firstOrNull { it.name == name }?.run?.invoke(args) ?: "unknown tool"
                                }
                            }.getOrElse { "failed: ${it.message}" }
                            add(buildJsonObject {
                                // The call's id is echoed so the reply can be matched to its call.
                                obj["id"]?.let { put("id", it) }
                                put("name", name)
                                putJsonObject("response") { put("result", text) }
                            })
                        }
                    }
                    ws?.send(buildJsonObject {
                        putJsonObject("toolResponse") { put("functionResponses", responses) }
                    }.toString())
                    lastActivity = System.currentTimeMillis()
                }
            }
            "sessionResumptionUpdate" in msg -> {
                val upd = msg["sessionResumptionUpdate"]!!.jsonObject
                // A handle is kept unless resumable is exactly "false"; a blank newHandle leaves
                // the earlier handle in place.
                if (upd["resumable"]?.jsonPrimitive?.content != "false") {
                    upd["newHandle"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
                        ?.let { resumeHandle = it }
                }
            }
            "goAway" in msg -> {
                // The server is about to end the session. Carry on with the
                // handle when possible, otherwise stop.
                val old = ws
                // old is captured first because resume replaces ws; the old socket's later close
                // events then fail the identity check and are ignored.
                if (resume()) runCatching { old?.close(1000, null) } else stop()
            }
        }
    }

    /** Sends text as a user turn. */
    fun say(text: String, complete: Boolean = false) {
        // Text sent before setup or during a resume is dropped, not queued.
        if (!ready) return
        ws?.send(buildJsonObject {
            putJsonObject("clientContent") {
                putJsonArray("turns") {
                    add(buildJsonObject {
                        put("role", "user")
                        putJsonArray("parts") { add(buildJsonObject { put("text", text) }) }
                    })
                }
                // With complete false the text is sent without marking the user's turn as
                // finished.
                put("turnComplete", complete)
            }
        }.toString())
    }

    @SuppressLint("MissingPermission")
    private fun startAudio() {
        // Switches to communication mode and routes output to the built-in speaker, using the
        // communication-device API on Android 12 and later and the speakerphone flag before it;
        // failures are ignored.
        oldMode = am.mode
        runCatching { am.mode = AudioManager.MODE_IN_COMMUNICATION }
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val dev = am.availableCommunicationDevices.firstOrNull {
                    it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                }
                dev?.let { am.setCommunicationDevice(it) }
            } else {
                @Suppress("DEPRECATION") am.isSpeakerphoneOn = true
            }
        }

        val out = AudioFormat.Builder()
            .setSampleRate(OUT_RATE).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()
        // Four times the minimum buffer gives room for incoming bursts of audio.
        val outMin = AudioTrack.getMinBufferSize(OUT_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val localTrack = AudioTrack.Builder()
            .setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            .setAudioFormat(out).setBufferSizeInBytes(outMin * 4)
            .setTransferMode(AudioTrack.MODE_STREAM).build()
        track = localTrack
        localTrack.play()
        player = scope.launch {
            // Frames are counted at 2 bytes each for 16-bit mono, so a 4800-byte chunk adds 2400
            // frames, 0.1 s at 24 kHz; the loop ends when shutDown closes the channel.
            for (bytes in audioOut) {
                val n = localTrack.write(bytes, 0, bytes.size)
                if (n > 0) written += n / 2
            }
        }

        mic = scope.launch {
            // The buffer is at least 12800 bytes, 0.4 s of 16-bit mono audio at 16 kHz.
            val inMin = AudioRecord.getMinBufferSize(IN_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            val record = AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION, IN_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                maxOf(inMin, 6400) * 2,
            )
            // Echo canceller and noise suppressor where the device has them.
            val ate = if (AcousticEchoCanceler.isAvailable())
                runCatching { AcousticEchoCanceler.create(record.audioSessionId)?.apply { enabled = true } }.getOrNull() else null
            val ns = if (NoiseSuppressor.isAvailable())
                runCatching { NoiseSuppressor.create(record.audioSessionId)?.apply { enabled = true } }.getOrNull() else null
            try {
                record.startRecording()
                // Reads of 3200 bytes are 1600 samples, 100 ms of audio per message.
                val buf = ByteArray(3200)
                while (isActive && !closed) {
                    val n = record.read(buf, 0, buf.size)
                    // Audio read before setup or during a resume is discarded rather than
                    // buffered.
                    if (n > 0 && ready) {
                        val b64 = Base64.encodeToString(buf, 0, n, Base64.NO_WRAP)
                        // Built by hand; NO_WRAP Base64 contains no newlines or quote characters,
                        // so it needs no escaping. The rate in the MIME type must match IN_RATE.
                        ws?.send("{\"realtimeInput\":{\"audio\":{\"mimeType\":\"audio/pcm;rate=16000\",\"data\":\"$b64\"}}}")
                    }
                }
            } catch (e: Exception) {
                Report.error("voice mic", e)
            } finally {
                // The finally block also runs when shutDown cancels the job, so the recorder and
                // effects are always released.
                runCatching { record.stop() }; record.release()
                ate?.release(); ns?.release()
            }
        }

        watcher = scope.launch {
            // Every 200 ms the unplayed backlog is written minus the play head; above 1200 frames,
            // 50 ms at 24 kHz, counts as speaking. For example, 48000 written with the head at
            // 46000 leaves 2000, so the state is Speaking.
            while (isActive && !closed) {
                // The play head is an unsigned 32-bit frame count. When it
                // can't be read, everything written counts as played.
                val playing = written - (
                    runCatching { localTrack.playbackHeadPosition.toLong() and 0xFFFFFFFFL }
                        .getOrDefault(written)
                ) > 1200L
                _state.value = if (playing) State.Speaking else State.Listening
                if (playing) lastActivity = System.currentTimeMillis()
                // With the default idleMs, two minutes with no activity and no playback stops the
                // session.
                if (System.currentTimeMillis() - lastActivity > idleMs) { stop(); return@launch }
                delay(200)
            }
        }
    }

    /**
     * Pause and flush discard what the track already holds, and resetting written to the play head
     * brings the backlog to zero so the watcher shows Listening.
     */
    private fun flushSpeaker() {
        while (audioOut.tryReceive().isSuccess) { /* drain */ }
        track?.let { runCatching { it.pause(); it.flush(); it.play() } }
        written = track?.playbackHeadPosition?.toLong()?.and(0xFFFFFFFFL) ?: 0
    }

    /**
     * Only the first of fail and stop takes effect; error is set only for a failure.
     */
    @Synchronized
    private fun fail(reason: String) {
        if (closed) return
        _error.value = reason
        shutDown(State.Failed)
    }

    @Synchronized
    fun stop() { if (!closed) shutDown(State.Closed) }

    /**
     * Called only from fail and stop, so it runs under the lock and at most once.
     */
    private fun shutDown(final: State) {
        closed = true
        // Report the seconds since setup completed, at least one. A session
        // that never completed setup reports nothing.
        if (openedAt > 0) {
            // Whole seconds rounded down: 65400 ms reports 65, and 300 ms reports 1.
            val seconds = ((SystemClock.elapsedRealtime() - openedAt) / 1000).coerceAtLeast(1)
            openedAt = 0
            // Posted on the repository's scope and any failure ignored, so usage reporting does
            // not hold up or break the shutdown.
            Graph.repo.scope.launch {
                runCatching {
                    Graph.repo.api.post("/voice/usage", """{"seconds":$seconds}""")
                }
            }
        }
        _state.value = final
        runCatching { ws?.close(1000, null) }
        mic?.cancel(); player?.cancel(); watcher?.cancel()
        // Closing the channel ends the player loop and makes any later trySend fail.
        audioOut.close()
        track?.let { runCatching { it.stop() }; it.release() }; track = null
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) am.clearCommunicationDevice()
            else @Suppress("DEPRECATION") run { am.isSpeakerphoneOn = false }
            am.mode = oldMode
        }
        // onClosed runs on the main thread.
        scope.launch(Dispatchers.Main) { onClosed() }
    }

    private companion object {
        /** The voice service; the `recipes.live` system property points a run at another one. */
        val LIVE: String get() = System.getProperty("recipes.live") ?: "wss://generativelanguage.googleapis.com"
        /**
         * The rate of the mic capture, also written as 16000 in the realtimeInput MIME type;
         * OUT_RATE is the rate of the playback track.
         */
        const val IN_RATE = 16_000
        const val OUT_RATE = 24_000
    }
}
