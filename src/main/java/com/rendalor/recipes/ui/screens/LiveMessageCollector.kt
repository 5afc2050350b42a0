/*
 * Turns incoming JSON payloads into this session's chat state: matching live messages are appended
 * once, and while chat is closed, others' messages bump the unread count and become the floating
 * preview.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.rendalor.recipes.data.LiveMessage
import com.rendalor.recipes.data.User
import com.rendalor.recipes.data.json
import com.rendalor.recipes.data.str
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject

internal class LiveMessageCollector(
    private val id: String,
    private val messages: SnapshotStateList<LiveMessage>,
    private val chatOpen: MutableState<Boolean>,
    private val me: State<User?>,
    private val unread: MutableIntState,
    private val floating: MutableState<LiveMessage?>,
) : FlowCollector<JsonObject> {
    override suspend fun emit(payload: JsonObject) {
        // Skips other event types and other sessions' messages.
        if (str(payload, "type") != "live.message" || str(payload, "session_id") != id) return
        val msg = json.decodeFromJsonElement(LiveMessage.serializer(), payload["message"]!!)
        // A message id already in the list is ignored.
        if (messages.any { it.id == msg.id }) return
        messages.add(msg)
        // With no user loaded, every message counts as another author's.
        if (!chatOpen.value && msg.author_id != me.value?.id) {
            unread.intValue += 1
            floating.value = msg
        }
    }
}
