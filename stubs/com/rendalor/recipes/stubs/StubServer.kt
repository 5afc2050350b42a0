/*
 * Stand-in for the app's backend (BASE/api/v1: REST, the websocket and media), for the tests and the
 * app's start on this machine. In-memory, written from the app's callers; the wire protocol is in the
 * project's notes. Sign-in is a plain stand-in: codes are printed and readable through [codeFor].
 * The Gemini Live voice websocket is served beside it (StubLive.kt); the LiveKit media server is a plain
 * stand-in (/livekit/rtc: who is in a live's video room, for the stand-in Room in stubs/io/livekit).
 */
package com.rendalor.recipes.stubs

import java.io.File
import java.net.InetAddress
import java.security.SecureRandom
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * The stand-in server. `StubServer().start()` listens on 127.0.0.1 at a free port; point the app's
 * BASE at [url]. [seed] is a JSON object `{entity: [row, ...]}` loaded on creation.
 */
class StubServer(seed: File = File("stubs/seed.json")) {
    private val server = MockWebServer()
    internal val rows = HashMap<String, LinkedHashMap<String, JsonObject>>()
    internal val sessions = mutableListOf<Session>()
    private val codes = HashMap<String, Pair<String, String>>()
    private val replays = HashMap<String, Pair<Int, String>>()
    internal val media = HashMap<String, Pair<String, ByteArray>>()
    /** Video tokens handed out: token → (live id, user id). */
    internal val videoTokens = HashMap<String, Pair<String, String>>()
    private val sockets = ConcurrentHashMap<WebSocket, String>()
    private val routes = mutableListOf<Route>()
    /** Reports sent to /client-log. */
    val clientLogs = mutableListOf<JsonObject>()
    /** Setups the voice websocket received, oldest first. */
    val voiceSetups = mutableListOf<JsonObject>()
    internal val voiceTokens = mutableSetOf<String>()
    internal val voiceSockets = ConcurrentHashMap<WebSocket, StubLive>()
    private var seq = 0L
    private var dirty = false
    private var failLeft = 0
    private var failStatus = 503
    private val http by lazy { OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).build() }

    /** Refresh calls answered so far (test hook). */
    @Volatile var refreshCount = 0
        private set

    internal class Session(val id: String, val userId: String, var access: String?, var refresh: String?, val device: String, val createdAt: String, var push: String? = null)
    internal class Fail(val status: Int, val code: String, message: String, val details: JsonElement? = null) : Exception(message)
    internal class Ctx(val me: String, val session: Session?, val body: JsonObject, val query: Map<String, String>, val req: RecordedRequest, val page: String?)
    private class Route(val method: String, val parts: List<String>, val handler: Ctx.(List<String>) -> JsonObject)

    init {
        Json.parseToJsonElement(seed.readText()).jsonObject.filterKeys { !it.startsWith("_") }.forEach { (entity, list) ->
            (list as JsonArray).forEach { put(entity, (it as JsonObject).s("id")!!, it) }
        }
        authRoutes(); restRoutes(); aiRoutes()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
    }

    /** Base URL without /api/v1, e.g. http://127.0.0.1:40123. */
    val url: String get() = "http://127.0.0.1:${server.port}"

    fun start(): StubServer = apply { server.start(InetAddress.getByName("127.0.0.1"), 0) }

    fun stop() {
        (sockets.keys + voiceSockets.keys).forEach { it.close(1001, "Server stopping") }
        server.shutdown()
    }

    /** The last sign-in code made for this email, or null. */
    fun codeFor(email: String): String? = synchronized(this) { codes[email.trim().lowercase()]?.second }

    /** Every access token stops working; the next call gets 401 and the client refreshes. */
    fun expireAccessTokens() = synchronized(this) { sessions.forEach { it.access = null } }

    /** Every refresh token stops working, so a refresh gets 401 and signs the user out. */
    fun revokeRefreshTokens() = synchronized(this) { sessions.forEach { it.refresh = null } }

    /** The next [n] requests answer [status] without being applied. */
    fun failNext(n: Int, status: Int = 503) = synchronized(this) { failLeft = n; failStatus = status }

    /** Stores a row as is (seeding); `_owner` marks a user's own pantry/saved_search/notification rows. */
    fun put(entity: String, id: String, data: JsonObject) = synchronized(this) { save(entity, id, data.with("id" to id)); flush() }

    /** A stored row as is, or null. */
    fun get(entity: String, id: String): JsonObject? = synchronized(this) { rows[entity]?.get(id) }

    /** Signs a profile in as /auth/verify does and returns (access, refresh) tokens. */
    fun signIn(profileKey: String, email: String): Pair<String, String> = synchronized(this) {
        val s = claim(profileKey, email, "test")
        s.access!! to s.refresh!!
    }

    /** One REST call as the holder of [access], for tests that write as a user would. */
    fun call(access: String, method: String, path: String, body: String? = null): JsonObject {
        val req = Request.Builder().url("$url/api/v1$path").header("Authorization", "Bearer $access")
            .method(method, body?.toRequestBody(JSON) ?: if (method == "GET" || method == "DELETE") null else "{}".toRequestBody(JSON))
        return http.newCall(req.build()).execute().use { r ->
            val o = Json.parseToJsonElement(r.body!!.string()).jsonObject
            if (!r.isSuccessful) throw IllegalStateException("${r.code} $o")
            o
        }
    }

    /* ── store ─────────────────────────────────────────────────────────── */

    internal fun all(entity: String) = rows.getOrPut(entity) { LinkedHashMap() }
    internal fun need(entity: String, id: String) = all(entity)[id] ?: throw Fail(404, "not_found", "No $entity $id")
    internal fun newId(prefix: String) = "${prefix}_${++seq}"

    /** Stores a row; [bump] false keeps its revision (per-user marks that are no edit of the content). */
    internal fun save(entity: String, id: String, o: JsonObject, bump: Boolean = true): JsonObject {
        val rev = (all(entity)[id]?.num("revision") ?: 0.0).toLong() + if (bump) 1 else 0
        val v = o.with("revision" to rev, "updated_at" to now())
        all(entity)[id] = v
        dirty = true
        return v
    }

    internal fun create(entity: String, o: JsonObject): JsonObject {
        val id = o.s("id") ?: newId(entity)
        return save(entity, id, o.with("id" to id, "created_at" to (o.s("created_at") ?: now())))
    }

    internal fun delete(entity: String, id: String) { if (all(entity).remove(id) != null) dirty = true }

    internal fun user(id: String) = need("user", id)

    /** The row as the given user sees it, or null when it is not theirs to see. */
    internal fun view(entity: String, o: JsonObject, me: String): JsonObject? {
        val v = when (entity) {
            "recipe" -> recipeView(o, me)
            "question" -> o.takeIf { me == it.s("asker_id") || me == it.s("to_user_id") }?.with("unread" to (me in o.strs("_unread")))
            "post" -> o.takeIf { it.s("expires_at")?.let(::past) != true }?.with("viewed" to (me in o.strs("viewers")))
            "category_note" -> o.takeIf { it.s("owner_id") == me || it.bool("shared") == true }
            "plan", "list" -> o.takeIf { it.s("owner_id") == me || it.s("sharing") == "family" }
            "pantry", "saved_search", "notification" -> o.takeIf { it.s("_owner") == me }
            "user" -> if (o.s("id") == me) o else JsonObject(o - "email")
            else -> o
        }
        return v?.let { JsonObject(it.filterKeys { k -> !k.startsWith("_") }) }
    }

    internal fun roleOf(r: JsonObject, me: String) =
        if (r.s("owner_id") == me) "owner" else r.objs("access").firstOrNull { it.s("user_id") == me }?.s("role") ?: "member"

    private fun recipeView(r: JsonObject, me: String): JsonObject? {
        val role = roleOf(r, me)
        val inner = role != "member"
        if (!inner && r["published"].isNull()) return null
        val v = r.with(
            "my_role" to role,
            "can_publish" to (role == "owner" || r.objs("access").any { it.s("user_id") == me && it.bool("can_publish") == true }),
            "saved" to (me in r.strs("_saved")),
            "want_to_try" to (me in r.strs("_want_to_try")),
            "my_note" to r.o("_notes")?.s(me),
            "my_attempts" to r.objs("_attempts").filter { it.s("_owner") == me }.map { JsonObject(it - "_owner") },
        )
        return if (inner) v else v.with("draft" to null, "draft_comments" to emptyList<Any>())
    }

    private val syncEntities = listOf("user", "category", "recipe", "post", "question", "category_note", "meal", "plan",
        "list", "pantry", "live", "notification", "saved_search")

    internal fun syncRows(me: String) = syncEntities.flatMap { e ->
        all(e).values.mapNotNull { o -> view(e, o, me)?.let { obj("entity" to e, "id" to o.s("id"), "data" to it) } }
    }

    /* ── notifications and the socket ──────────────────────────────────── */

    internal fun notify(kind: String, actor: String, entity: String, id: String, en: String, he: String, to: Collection<String> = all("user").keys) {
        for (u in to.toSet() - actor) {
            val prefs = all("user")[u]?.objs("_prefs").orEmpty().filter { it.s("kind") == kind }
            val pref = prefs.firstOrNull { it.s("from_user_id") == actor } ?: prefs.firstOrNull { it.s("from_user_id") == null }
            if (pref?.bool("enabled") == false) continue
            create("notification", obj("kind" to kind, "actor_id" to actor, "entity" to entity, "entity_id" to id,
                "title_en" to en, "title_he" to he, "_owner" to u))
        }
    }

    internal fun sendAll(o: JsonObject) { val t = o.toString(); sockets.keys.forEach { it.send(t) } }

    private fun flush() { if (dirty) { dirty = false; sendAll(obj("type" to "changed")) } }

    private inner class Socket(val userId: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) { sockets[webSocket] = userId }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { sockets.remove(webSocket); webSocket.close(1000, null) }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets.remove(webSocket) }
    }

    /* ── auth ──────────────────────────────────────────────────────────── */

    internal fun token(): String = ByteArray(24).also { RANDOM.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun claim(profileKey: String, email: String, device: String): Session {
        val u = all("user").values.firstOrNull { it.s("profile_key") == profileKey } ?: throw Fail(404, "not_found", "No profile $profileKey")
        val e = email.trim().lowercase()
        save("user", u.s("id")!!, u.with("claimed" to true, "email" to e, "email_hint" to e.take(1) + "***" + e.substringAfter('@', "").let { if (it.isEmpty()) "" else "@$it" }))
        return Session(newId("device"), u.s("id")!!, token(), token(), device, now()).also { sessions += it }
    }

    private fun authRoutes() {
        on("GET auth/profiles") { obj("profiles" to all("user").values.map { JsonObject(it.filterKeys { k -> k != "email" && !k.startsWith("_") }) }) }
        on("POST auth/request-code") {
            val key = body.s("profile_key"); val email = body.s("email")?.trim()?.lowercase() ?: throw Fail(400, "bad_request", "email")
            val u = all("user").values.firstOrNull { it.s("profile_key") == key } ?: throw Fail(404, "not_found", "No profile $key")
            if (u.bool("claimed") == true && u.s("email") != null && u.s("email") != email) throw Fail(403, "wrong_email", "This profile uses another email")
            val code = "%06d".format(RANDOM.nextInt(1_000_000))
            codes[email] = key!! to code
            println("StubServer: sign-in code for $email ($key): $code")
            obj("ok" to true)
        }
        on("POST auth/verify") {
            val email = body.s("email")?.trim()?.lowercase().orEmpty()
            val (key, code) = codes[email] ?: throw Fail(400, "bad_code", "Wrong or expired code")
            if (code != body.s("code") || (body.s("profile_key") ?: key) != key) throw Fail(400, "bad_code", "Wrong or expired code")
            codes.remove(email)
            val s = claim(key, email, req.getHeader("User-Agent") ?: "device")
            obj("access_token" to s.access, "refresh_token" to s.refresh, "user" to view("user", user(s.userId), s.userId))
        }
        on("POST auth/refresh") {
            refreshCount++
            val s = sessions.firstOrNull { it.refresh != null && it.refresh == body.s("refresh_token") } ?: throw Fail(401, "unauthorized", "Unknown refresh token")
            s.access = token(); s.refresh = token()
            obj("access_token" to s.access, "refresh_token" to s.refresh)
        }
        on("POST auth/logout") { sessions.removeAll { it.refresh == body.s("refresh_token") }; obj("ok" to true) }
    }

    /* ── dispatch ──────────────────────────────────────────────────────── */

    internal fun on(spec: String, handler: Ctx.(List<String>) -> JsonObject) {
        val (m, p) = spec.split(" ")
        routes += Route(m, p.split("/"), handler)
    }

    private fun handle(req: RecordedRequest): MockResponse {
        val u = req.requestUrl!!
        if (u.pathSegments.first() == "ws") return synchronized(this) {
            if (u.queryParameter("access_token") in voiceTokens) MockResponse().withWebSocketUpgrade(StubLive(this)) else reply(401, error("unauthorized", "Unknown token"))
        }
        val path = u.pathSegments.let { if (it.take(2) == listOf("api", "v1")) it.drop(2) else return reply(404, error("not_found", "No such path")) }
        val session = synchronized(this) {
            if (failLeft > 0) { failLeft--; return reply(failStatus, error("unavailable", "Failing on purpose")) }
            sessions.firstOrNull { s -> s.access != null && req.getHeader("Authorization") == "Bearer ${s.access}" }
        }
        if (path == listOf("livekit", "rtc")) return synchronized(this) { rtc(req.getHeader("Authorization")?.removePrefix("Bearer ")) }
        if (path.firstOrNull() != "auth" && path != listOf("client-log") && session == null) return reply(401, error("unauthorized", "Sign in first"))
        if (path == listOf("ws")) return MockResponse().withWebSocketUpgrade(Socket(session!!.userId))
        if (path.firstOrNull() == "media") return media(req, path)
        val body = runCatching { Json.parseToJsonElement(req.body.readUtf8()) as JsonObject }.getOrElse { JsonObject(emptyMap()) }
        // A page to import is fetched before taking the lock, since it may be served from here.
        val page = if (path == listOf("ai", "import")) body.s("url")?.let(::fetchText) else null
        val key = req.getHeader("Idempotency-Key")
        synchronized(this) {
            key?.let { replays[it] }?.let { return reply(it.first, it.second) }
            val (status, text) = try {
                val r = routes.firstNotNullOfOrNull { r -> match(r, req.method!!, path)?.let { r to it } }
                    ?: throw Fail(404, "not_found", "No such path")
                val ctx = Ctx(session?.userId.orEmpty(), session, body, u.queryParameterNames.associateWith { u.queryParameter(it)!! }, req, page)
                200 to r.first.handler(ctx, r.second).toString()
            } catch (f: Fail) {
                f.status to error(f.code, f.message.orEmpty(), f.details)
            } catch (e: RuntimeException) {
                400 to error("bad_request", e.toString())
            }
            if (key != null) replays[key] = status to text
            flush()
            return reply(status, text)
        }
    }

    private fun match(r: Route, method: String, path: List<String>): List<String>? {
        if (r.method != method || r.parts.size != path.size) return null
        val args = mutableListOf<String>()
        for ((p, s) in r.parts.zip(path)) if (p == "*") args += s else if (p != s) return null
        return args
    }

    private fun media(req: RecordedRequest, path: List<String>): MockResponse = synchronized(this) {
        if (req.method == "GET") {
            val (mime, bytes) = media[path.getOrNull(1)] ?: return reply(404, error("not_found", "No such media"))
            return MockResponse().setHeader("Content-Type", mime).setBody(Buffer().write(bytes))
        }
        val boundary = req.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return reply(400, error("bad_request", "Multipart body expected"))
        MultipartReader(req.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                if (part.headers["Content-Disposition"]?.contains("name=\"file\"") != true) continue
                val mime = part.headers["Content-Type"] ?: "application/octet-stream"
                val bytes = part.body.readByteArray()
                val id = newId("media")
                media[id] = mime to bytes
                return reply(200, obj("id" to id, "media" to obj("id" to id, "mime" to mime, "size" to bytes.size)).toString())
            }
        }
        return reply(400, error("bad_request", "No file part"))
    }

    /** The stand-in media server: whom the token is for, and who else is in its live now. */
    private fun rtc(token: String?): MockResponse {
        // The token is read from a Bearer header, any HTTP method is answered, and the reply is
        // one JSON object with the token's identity and the other people still in the live. This
        // differs from a LiveKit server, where a client opens a websocket at /rtc, passes the
        // token as the access_token query parameter, and exchanges protobuf signalling messages.
        val (liveId, user) = videoTokens[token] ?: return reply(401, error("unauthorized", "Unknown video token"))
        val people = need("live", liveId).objs("participants").filter { it["left_at"].isNull() }.mapNotNull { it.s("user_id") } - user
        return reply(200, obj("identity" to user, "participants" to people).toString())
    }

    internal fun storeMedia(mime: String, bytes: ByteArray): String = newId("media").also { media[it] = mime to bytes }

    private fun fetchText(url: String): String? = runCatching {
        http.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) htmlText(it.body!!.string()) else null }
    }.getOrNull()

    private fun reply(status: Int, text: String) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(text)

    private fun error(code: String, message: String, details: JsonElement? = null) =
        obj("error" to obj("code" to code, "message" to message, "details" to details)).toString()

    companion object {
        private val RANDOM = SecureRandom()
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

/* ── JSON helpers ───────────────────────────────────────────────────────── */

internal fun now(): String = Instant.now().toString()
internal fun past(iso: String) = runCatching { Instant.parse(iso) < Instant.now() }.getOrDefault(false)

internal fun el(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to el(it.value) })
    is Iterable<*> -> JsonArray(v.map(::el))
    else -> JsonPrimitive(v.toString())
}

internal fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.associate { it.first to el(it.second) })
internal fun JsonObject.with(vararg p: Pair<String, Any?>) = JsonObject(this + p.map { it.first to el(it.second) })
internal fun JsonElement?.isNull() = this == null || this is JsonNull
internal fun JsonObject.s(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull
internal fun JsonObject.num(k: String) = s(k)?.toDoubleOrNull()
internal fun JsonObject.bool(k: String) = s(k)?.toBooleanStrictOrNull()
internal fun JsonObject.o(k: String) = this[k] as? JsonObject
internal fun JsonObject.objs(k: String) = (this[k] as? JsonArray).orEmpty().filterIsInstance<JsonObject>()
internal fun JsonObject.strs(k: String) = (this[k] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
