/*
 * Stand-in for LiveKit's participants (io.livekit.android 2.8.1), whose WebRTC native code cannot load
 * on this host: an identity each, and for the local one the microphone and camera switches. There are
 * no tracks, so no camera track to flip or render.
 */
package io.livekit.android.room.participant

import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

open class Participant(identity: Identity? = null) {
    @JvmInline
    value class Identity(val value: String)

    var identity: Identity? = identity
        internal set

    open fun getTrackPublication(source: Track.Source): TrackPublication? = null
}

class LocalParticipant : Participant() {
    var isMicrophoneEnabled = false
        private set
    var isCameraEnabled = false
        private set

    suspend fun setMicrophoneEnabled(enabled: Boolean) { isMicrophoneEnabled = enabled }

    suspend fun setCameraEnabled(enabled: Boolean) { isCameraEnabled = enabled }

    override fun getTrackPublication(source: Track.Source): LocalTrackPublication? = null
}

class RemoteParticipant(identity: Identity) : Participant(identity)
