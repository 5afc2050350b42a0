package com.rendalor.recipes.media

import android.content.Context
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Report
import io.livekit.android.LiveKit
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonPrimitive

/**
 * The live stream's video room and its state: connection, participants,
 * and the local microphone, camera and camera facing. Failures are reported
 * and reflected in [state] rather than thrown to the caller.
 */
class LiveCall(context: Context) {
    private val appContext = context.applicationContext
    /** Replaced by a new room when [join] follows [leave], since a released room can't connect again. */
    var room = LiveKit.create(appContext)
        private set
    private var released = false
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope and later joins.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var events: Job? = null

    enum class State { Idle, Connecting, Connected, Reconnecting, Failed }

    private val _state = MutableStateFlow(State.Idle)
    val state: StateFlow<State> = _state

    private val _people = MutableStateFlow<List<Participant>>(emptyList())
    val people: StateFlow<List<Participant>> = _people

    private val _mic = MutableStateFlow(true)
    val mic: StateFlow<Boolean> = _mic
    private val _cam = MutableStateFlow(true)
    val cam: StateFlow<Boolean> = _cam

    private var front = true

    private fun refresh() {
        // The local participant is always first.
        _people.value = listOf(room.localParticipant) + room.remoteParticipants.values.toList()
    }

    fun join(liveId: String) {
        // Reconnecting, Failed and Idle all allow a new attempt; only an attempt in progress or a
        // live connection makes this a no-op.
        if (_state.value == State.Connecting || _state.value == State.Connected) return
        _state.value = State.Connecting
        if (released) { room = LiveKit.create(appContext); released = false }
        scope.launch {
            try {
                val media = Graph.repo.api.get("/live/$liveId/video-token")
                // A missing url or token throws here and ends in Failed below.
                val url = media["url"]!!.jsonPrimitive.content
                val token = media["token"]!!.jsonPrimitive.content

                // A leave and a rejoin must not leave two event collectors
                // counting every participant twice.
                events?.cancel()
                // The collector starts before connect, so events raised while connecting are
                // already handled.
                events = scope.launch {
                    room.events.events.collect { event ->
                        when (event) {
                            is RoomEvent.Reconnecting -> _state.value = State.Reconnecting
                            is RoomEvent.Reconnected -> _state.value = State.Connected
                            is RoomEvent.Disconnected ->
                                // A disconnect after leave() is expected; any other one fails the call.
                                if (_state.value != State.Idle) _state.value = State.Failed
                            else -> Unit
                        }
                        // This runs for every event, including unmatched ones, so the list follows
                        // joins, leaves and track changes.
                        refresh()
                    }
                }
                room.connect(url, token)
                // Apply the current mic and camera choices.
                room.localParticipant.setMicrophoneEnabled(_mic.value)
                room.localParticipant.setCameraEnabled(_cam.value)
                _state.value = State.Connected
                refresh()
            } catch (e: Exception) {
                Report.error("live video", e)
                _state.value = State.Failed
            }
        }
    }

    fun toggleMic() {
        _mic.value = !_mic.value
        // Toggling before join is allowed; a failure here is swallowed, and join applies the
        // flag's value once connected.
        scope.launch { runCatching { room.localParticipant.setMicrophoneEnabled(_mic.value) } }
    }

    fun toggleCam() {
        _cam.value = !_cam.value
        scope.launch {
            runCatching {
                room.localParticipant.setCameraEnabled(_cam.value)
                refresh()
            }
        }
    }

    fun flip() {
        val track = room.localParticipant.getTrackPublication(Track.Source.CAMERA)?.track
            as? LocalVideoTrack ?: return
        // With no camera track, flip returns early and the facing stays unchanged.
        front = !front
        runCatching {
            track.switchCamera(position = if (front) CameraPosition.FRONT else CameraPosition.BACK)
        }
    }

    fun isFront(): Boolean = front

    fun leave() {
        // Idle is set first, so a Disconnected event that still reaches the collector is not
        // turned into Failed.
        _state.value = State.Idle
        events?.cancel()
        // Each teardown is best-effort on its own, so a failing disconnect
        // does not skip the release.
        runCatching { room.disconnect() }
        runCatching { room.release() }
        released = true
    }
}
