/*
 * Stand-in for LiveKit's Room (io.livekit.android 2.8.1), whose WebRTC native code cannot load on this
 * host. connect() asks the stand-in media server (StubServer's /livekit/rtc) with the url and token the
 * app got for who else is in the room; they become the remote participants. No audio or video flows.
 * A released room, as a real one, can't connect again.
 */
package io.livekit.android.room

import io.livekit.android.ConnectOptions
import io.livekit.android.events.DisconnectReason
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request

class Room {
    private val flow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 16)
    val events: EventListenable<RoomEvent> = object : EventListenable<RoomEvent> {
        override val events: SharedFlow<RoomEvent> = flow
    }
    val localParticipant = LocalParticipant()
    var remoteParticipants: Map<Participant.Identity, RemoteParticipant> = emptyMap()
        private set

    private var released = false

    suspend fun connect(url: String, token: String, options: ConnectOptions? = null) {
        check(!released) { "connect: the room was released" }
        val req = Request.Builder().url(url.replaceFirst("ws", "http") + "/rtc").header("Authorization", "Bearer $token").build()
        val body = withContext(Dispatchers.IO) {
            OkHttpClient().newCall(req).execute().use { if (it.isSuccessful) it.body!!.string() else throw Exception("connect: HTTP ${it.code}") }
        }
        val room = Json.parseToJsonElement(body).jsonObject
        localParticipant.identity = Participant.Identity(room["identity"]!!.jsonPrimitive.content)
        remoteParticipants = room["participants"]!!.jsonArray.associate {
            val id = Participant.Identity(it.jsonPrimitive.content)
            id to RemoteParticipant(id)
        }
        remoteParticipants.values.forEach { flow.emit(RoomEvent.ParticipantConnected(this, it)) }
    }

    fun disconnect() {
        remoteParticipants = emptyMap()
        flow.tryEmit(RoomEvent.Disconnected(this, null, DisconnectReason.CLIENT_INITIATED))
    }

    fun release() {
        released = true
    }
}
