/*
 * Stand-in for LiveKit's entry point (io.livekit.android 2.8.1), whose WebRTC native code cannot load
 * on this host: create() hands out the stand-in Room of stubs/io/livekit/android/room. Only the
 * members the app calls; on the test class path it stands before the real jar.
 */
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    fun create(appContext: Context, options: RoomOptions? = null, overrides: LiveKitOverrides? = null): Room = Room()
}
