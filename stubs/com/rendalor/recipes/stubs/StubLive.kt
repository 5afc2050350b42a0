/*
 * Stand-in for the Gemini Live voice websocket (BidiGenerateContentConstrained), served by StubServer
 * at /ws/... for a token that POST /voice/token gave out. No model runs and no audio is made or
 * heard: the microphone's audio is dropped, and [hear] stands for words spoken into it, which come
 * back as the input transcript. A finished text turn or heard utterance that holds every word of a
 * declared function's name calls that function, its number parameters taken from the turn's numbers
 * and its text parameters from its quoted words, in order; the function's answer is then said back
 * as the output transcript. Any other turn just completes.
 */
package com.rendalor.recipes.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

internal class StubLive(private val server: StubServer) : WebSocketListener() {
    @Volatile private var functions = emptyList<JsonObject>()
    private var calls = 0

    override fun onOpen(webSocket: WebSocket, response: Response) { server.voiceSockets[webSocket] = this }
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { server.voiceSockets.remove(webSocket); webSocket.close(1000, null) }
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { server.voiceSockets.remove(webSocket) }

    override fun onMessage(webSocket: WebSocket, text: String) {
        if (text.startsWith("{\"realtimeInput\"")) return
        val m = Json.parseToJsonElement(text) as JsonObject
        m.o("setup")?.let { setup ->
            synchronized(server) { server.voiceSetups += setup }
            functions = setup.objs("tools").flatMap { it.objs("functionDeclarations") }
            webSocket.send(obj("setupComplete" to obj()).toString())
        }
        m.o("clientContent")?.takeIf { it.bool("turnComplete") == true }?.let { c ->
            turn(webSocket, c.objs("turns").flatMap { it.objs("parts") }.mapNotNull { it.s("text") }.joinToString(" "))
        }
        m.o("toolResponse")?.let { r ->
            webSocket.send(content("outputTranscription" to obj("text" to r.objs("functionResponses").joinToString(" ") { it.o("response")?.s("result").orEmpty() }), "turnComplete" to true))
        }
    }

    /** The person says [words]: they are transcribed, then answered as a turn. */
    fun hear(webSocket: WebSocket, words: String) {
        webSocket.send(content("inputTranscription" to obj("text" to words)))
        turn(webSocket, words)
    }

    private fun turn(webSocket: WebSocket, text: String) {
        val said = Regex("""[\p{L}\p{N}]+""").findAll(text.lowercase()).map { it.value }.toSet()
        val f = functions.firstOrNull { f -> f.s("name")!!.lowercase().split('_').all { it in said } }
        if (f == null) { webSocket.send(content("turnComplete" to true)); return }
        val numbers = Regex("""\d+""").findAll(text).map { it.value.toInt() }.iterator()
        val quoted = Regex("\"([^\"]*)\"").findAll(text).map { it.groupValues[1] }.iterator()
        val args = f.o("parameters")?.o("properties").orEmpty().mapValues { (_, p) ->
            el(if ((p as JsonObject).s("type") == "STRING") quoted.takeIf { it.hasNext() }?.next() else numbers.takeIf { it.hasNext() }?.next())
        }.filterValues { !it.isNull() }
        webSocket.send(obj("toolCall" to obj("functionCalls" to listOf(obj("id" to "call_${++calls}", "name" to f.s("name"), "args" to args)))).toString())
    }

    private fun content(vararg p: Pair<String, Any?>) = obj("serverContent" to obj(*p)).toString()
}

/** As if the person said [words] into the microphone in every open voice session. */
fun StubServer.hear(words: String) = voiceSockets.forEach { (ws, live) -> live.hear(ws, words) }
