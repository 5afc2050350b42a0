package com.rendalor.recipes.voice

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Base64
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Report
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.jsonPrimitive

/**
 * Listens for the spoken wake word.
 *
 * How: stream mic audio, use a simple energy VAD to cut out utterances, and send
 * each short utterance to the backend, which transcribes it and checks for the
 * wake word. Only the short clip ever leaves the device.
 */
class WakeListener(private val onWake: (rest: String) -> Unit) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    private val _listening = MutableStateFlow(false)
    val listening: StateFlow<Boolean> = _listening

    // Last text the backend reported hearing.
    private val _heard = MutableStateFlow("")
    val heard: StateFlow<String> = _heard

    val running: Boolean get() = job?.isActive == true

    /** Clips being checked; replies finish on IO threads while the capture thread adds to it. */
    private val checking = AtomicInteger()

    fun start() {
        if (job?.isActive == true) return
        job = scope.launch {
            // Capture can fail to start. Retry a few times with backoff before giving up.
            var attempt = 0
            while (attempt < 6) {
                attempt++
                val result = runCatching { loop() }
                if (!isActive) break
                if (result.isFailure && attempt == 6) Report.error("wake listener", result.exceptionOrNull()!!)
                // Waits grow 500 ms per attempt, up to 3 s after the sixth.
                delay(500L * attempt) // 0.5s, 1s, 1.5s, ...
            }
            _listening.value = false
        }
    }

    fun stop() {
        job?.cancel()
        job = null
        _listening.value = false
    }

    @SuppressLint("MissingPermission")
    private suspend fun loop() {
        val rate = 16000
        val bufSize = AudioRecord.getMinBufferSize(
            rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        ).coerceAtLeast(7680)
        val record = AudioRecord(
            MediaRecorder.AudioSource.VOICE_RECOGNITION, rate,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize
        )
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release(); throw IllegalStateException("microphone busy")
        }
        try {
            record.startRecording()
            _listening.value = true

            // 480 samples at 16000 Hz is 30 ms, so frame counts below convert to time at 30 ms
            // each.
            val frame = ShortArray(480) // 30 ms
            var noiseRms = 400.0
            var speaking = false
            var speechHits = 0
            var silenceHits = 0
            var framesInUtterance = 0
            var pending = ArrayDeque<ShortArray>(10) // ring buffer of preroll shorts (~300 ms)
            val out = ByteArrayOutputStream()

            // Its own coroutine's state, not [job]'s: after stop() and start() that is the new loop's.
            while (coroutineContext.isActive) {
                val n = record.read(frame, 0, frame.size)
                if (n <= 0) continue

                var sum = 0.0
                for (i in 0 until n) { val v = frame[i].toDouble(); sum += v * v }
                val rms = sqrt(sum / n)
                // The floor of 250 keeps near-silent rooms from triggering; a noise level of 400
                // gives 880.
                val threshold = max(noiseRms * 2.2, 250.0)

                if (!speaking) {
                    // Maintain a short preroll ring buffer so we keep the word onset.
                    pending.addLast(frame.copyOf(n))
                    if (pending.size > 10) pending.removeFirst()
                    // The noise floor adapts only on quiet frames, 3% per frame, so speech never
                    // raises its own threshold.
                    if (rms > threshold) speechHits++ else { noiseRms = noiseRms * 0.97 + rms * 0.03; speechHits = 0 }
                    if (speechHits >= 4) { // ~120 ms of sustained speech
                        speaking = true; silenceHits = 0; framesInUtterance = 0
                        out.reset()
                        // The preroll already holds the four frames that crossed the threshold, so
                        // the clip starts before the onset.
                        for (f in pending) writeShorts(out, f)
                        pending.clear()
                    }
                } else {
                    writeShorts(out, frame.copyOf(n))
                    framesInUtterance++
                    if (rms > threshold * 0.7) silenceHits = 0 else silenceHits++
                    val end = silenceHits >= 22 || framesInUtterance >= 135 // ~660 ms silence or ~4 s
                    if (end) {
                        val pcm = out.toByteArray()
                        // 16-bit mono at 16 kHz is 32000 bytes per second, so 48000 bytes is 1.5
                        // s.
                        val durSec = pcm.size / 32000.0
                        // keep short wake-word-length clips; drop clicks (<350 ms) and long monologues (>4.6 s)
                        if (durSec in 0.35..4.6 && checking.get() < 2) check(pcm)
                        speaking = false; silenceHits = 0; speechHits = 0
                    }
                }
            }
        } catch (e: Throwable) {
            // The recorder is released before rethrowing, so the next attempt in start() can open
            // the mic.
            runCatching { record.stop() }; record.release(); _listening.value = false
            throw e
        }
        runCatching { record.stop() }; record.release(); _listening.value = false
    }

    private fun writeShorts(out: ByteArrayOutputStream, s: ShortArray) {
        val b = ByteArray(s.size * 2)
        for (i in s.indices) {
            // Low byte first: the clip is sent as little-endian 16-bit PCM.
            b[i * 2] = (s[i].toInt() and 0xff).toByte()
            b[i * 2 + 1] = ((s[i].toInt() shr 8) and 0xff).toByte()
        }
        out.write(b)
    }

    private fun check(pcm: ByteArray) {
        checking.incrementAndGet()
        scope.launch {
            try {
                val b64 = Base64.encodeToString(pcm, Base64.NO_WRAP)
                val body = """{"audio":"$b64"}"""
                val out = Graph.repo.api.post("/voice/wake", body)
                out["heard"]?.jsonPrimitive?.content?.let { if (it.isNotBlank()) _heard.value = it }
                // A reply arriving after stop() is ignored, so onWake never fires for a stopped
                // listener.
                if (out["wake"]?.jsonPrimitive?.content == "true" && job?.isActive == true) {
                    val rest = out["rest"]?.jsonPrimitive?.content ?: ""
                    withContext(Dispatchers.Main) { onWake(rest) }
                }
            } catch (e: Exception) {
                Report.error("wake check", e)
            } finally { checking.decrementAndGet() }
        }
    }
}
