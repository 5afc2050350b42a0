package com.rendalor.recipes.data

import android.content.Context
import java.io.IOException
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The app's data: the offline cache of entities (Room), the outbox of writes replayed in order,
 * the sync that refills the cache from the server's snapshot, and the socket that tells of changes.
 * Screens read the cache only through the StateFlows here.
 */
class Repo(context: Context, val api: Api, private val tokens: TokenStore, db: AppDb) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val outbox: OutboxDao = db.outbox()
    private val entities = db.entities()

    private val _status = MutableStateFlow(SyncStatus.Idle)
    val status: StateFlow<SyncStatus> = _status
    private val _firstSyncDone = MutableStateFlow(false)
    val firstSyncDone: StateFlow<Boolean> = _firstSyncDone
    private val _rejected = MutableSharedFlow<ApiException>(extraBufferCapacity = 16)
    /** Outbox writes the server refused for good. */
    val rejected: Flow<ApiException> = _rejected
    private val _events = MutableSharedFlow<JsonObject>(extraBufferCapacity = 64)
    /** Every socket event, e.g. `live.message`. */
    val events: Flow<JsonObject> = _events
    val pending: Flow<List<OutboxOp>> = outbox.observe()

    private fun rows(entity: String) = entities.observe(entity)
    private fun <T> Flow<T>.state(initial: T) = stateIn(scope, SharingStarted.Eagerly, initial)

    val users = UserListFlow(rows("user"), this, User.serializer()).state(emptyList())
    val usersById = UserMapFlow(users).state(emptyMap())
    val recipes = RecipesFlow(rows("recipe"), this, Recipe.serializer()).state(emptyList())
    val recipesById = RecipeMapFlow(recipes).state(emptyMap())
    val posts = DecodedRowsFlow(rows("post"), this, Post.serializer()).state(emptyList())
    val questions = QuestionListFlow(rows("question"), this, Question.serializer()).state(emptyList())
    val categories = CategoriesFlow(rows("category"), this, Category.serializer()).state(emptyList())
    val categoryNotes = CategoryNoteListFlow(rows("category_note"), this, CategoryNote.serializer()).state(emptyList())
    val meals = MealListFlow(rows("meal"), this, Meal.serializer()).state(emptyList())
    val plans = PlansFlow(rows("plan"), this, Plan.serializer()).state(emptyList())
    val lists = ShoppingListsFlow(rows("list"), this, ShoppingList.serializer()).state(emptyList())
    val pantry = PantryItemsFlow(rows("pantry"), this, PantryItem.serializer()).state(emptyList())
    val lives = DecodedRowsFlow(rows("live"), this, Live.serializer()).state(emptyList())
    val notifications = DecodedRowsFlow(rows("notification"), this, AppNotification.serializer()).state(emptyList())
    val savedSearches = SavedSearchListFlow(rows("saved_search"), this, SavedSearch.serializer()).state(emptyList())

    private val meId = MutableStateFlow<String?>(null)
    val me: StateFlow<User?> = combine(meId, usersById) { id, byId -> byId[id] }.state(null)

    private val flushing = Mutex()
    private val syncRequests = Channel<Unit>(Channel.CONFLATED)

    init {
        scope.launch { meId.value = entities.kv("me")?.value }
        // One pull at a time; a request made during a pull gets one more after it.
        scope.launch { for (r in syncRequests) runCatching { pull() } }
    }

    suspend fun call(method: String, path: String, bodyJson: String? = null): JsonObject =
        api.call(method, path, bodyJson).also { if (method != "GET") requestSync() }

    /** Queues a write for the server; [optimistic] changes the cache first, so it shows offline. */
    fun enqueue(method: String, path: String, body: String?, label: String = method, optimistic: (suspend () -> Unit)? = null) {
        scope.launch { enqueue(optimistic, method, path, body, label) }
    }

    fun kickOutbox() {
        scope.launch { flush() }
    }

    /**
     * Replays the outbox oldest first, each op under its id as Idempotency-Key. Offline leaves the
     * op; a refusal (4xx) marks it failed and reports it on [rejected]; a 5xx leaves it for a later try.
     */
    private suspend fun flush() = flushing.withLock {
        var sent = false
        while (true) {
            val op = outbox.next() ?: break
            try {
                api.call(op.method, op.path, op.body, op.opId)
                outbox.remove(op.seq)
                sent = true
            } catch (e: IOException) {
                _status.value = SyncStatus.Offline
                break
            } catch (e: ApiException) {
                val refused = e.status in 400..499
                outbox.fail(op.seq, e.message, refused)
                if (!refused) break
                _rejected.emit(e)
            }
        }
        if (sent) requestSync()
    }

    fun requestSync() {
        syncRequests.trySend(Unit)
    }

    /** Sends the outbox, then replaces the cache with the server's snapshot. */
    suspend fun pull() {
        flush()
        _status.value = SyncStatus.Syncing
        try {
            val snapshot = api.get("/sync")
            entities.replaceAll(snapshot["rows"]!!.jsonArray.map {
                val row = it.jsonObject
                EntityRow(row.str("entity")!!, row.str("id")!!, row["data"].toString())
            })
            snapshot.str("me")?.let { entities.setKv(Kv("me", it)); meId.value = it }
            _firstSyncDone.value = true
            _status.value = SyncStatus.Idle
        } catch (e: IOException) {
            _status.value = SyncStatus.Offline
        }
    }

    suspend fun putLocal(entity: String, id: String, obj: JsonElement) =
        entities.upsert(listOf(EntityRow(entity, id, obj.toString())))

    suspend fun deleteLocal(entity: String, id: String) = entities.delete(entity, id)

    /** A new category idea: shown at once from the cache, sent through the outbox. */
    suspend fun addCategoryNote(categoryId: String, text: String, shared: Boolean) {
        val note = CategoryNote(UUID.randomUUID().toString(), categoryId, meId.value ?: "", text, shared = shared, created_at = Instant.now().toString())
        val body = json.encodeToJsonElement(CategoryNote.serializer(), note)
        enqueue({ putLocal("category_note", note.id, body) }, "POST", "/category-notes", body.toString(), "idea")
    }

    /** Deletes a post on the server, then from the cache; throws when the server refuses. */
    suspend fun deletePost(id: String) {
        call("DELETE", "/posts/$id")
        deleteLocal("post", id)
    }

    /* ── shopping lists ───────────────────────────────────────────────────── */

    private suspend fun putList(listId: String, change: (List<ShoppingItem>) -> List<ShoppingItem>) {
        val list = lists.value.firstOrNull { it.id == listId } ?: return
        putLocal("list", listId, json.encodeToJsonElement(ShoppingList.serializer(), list.copy(items = change(list.items))))
    }

    /** Patches the item with [fields] (a JSON object); the cached list shows the change at once. */
    fun updateItem(listId: String, itemId: String, fields: String, user: User) {
        val f = json.parseToJsonElement(fields).jsonObject
        val by = if (f["checked"] == JsonPrimitive(true)) mapOf("checked_by" to JsonPrimitive(user.id)) else emptyMap()
        enqueue("PATCH", "/lists/$listId/items/$itemId", fields, "item") {
            putList(listId) { items ->
                items.map { if (it.id != itemId) it else json.decodeFromJsonElement(ShoppingItem.serializer(), JsonObject(json.encodeToJsonElement(ShoppingItem.serializer(), it).jsonObject + f + by)) }
            }
        }
    }

    fun removeItem(listId: String, itemId: String, user: User) =
        enqueue("DELETE", "/lists/$listId/items/$itemId", null, "delete") { putList(listId) { items -> items.filter { it.id != itemId } } }

    /** Puts the item in the pantry as at home; a shared list keeps it as bought, a private one drops it. */
    fun moveItemToPantry(listId: String, item: ShoppingItem, shared: Boolean) {
        enqueue("POST", "/pantry", """{"items":[{"name":${q(item.name)},"state":"at_home","source":"list"}]}""", "pantry") {
            putLocal("pantry", "new-${item.id}", json.encodeToJsonElement(PantryItem.serializer(),
                PantryItem("new-${item.id}", item.catalog_key, item.name, source = "list", catalog_he = item.catalog_he, catalog_en = item.catalog_en)))
        }
        val user = me.value ?: return
        if (shared) updateItem(listId, item.id, """{"checked":true}""", user) else removeItem(listId, item.id, user)
    }

    /* ── socket ───────────────────────────────────────────────────────────── */

    @Volatile internal var wsWanted = false
    @Volatile private var socket: WebSocket? = null

    fun connectSocket() {
        wsWanted = true
        if (socket != null) return
        socket = api.http.newWebSocket(Request.Builder().url("$BASE/api/v1/ws").build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val event = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return
                scope.launch {
                    when (event.str("type")) {
                        "live" -> putLiveMessage(event)
                        "changed" -> requestSync()
                    }
                    _events.emit(event)
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = dropped(webSocket, response?.code == 401)

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropped(webSocket, false)
        })
    }

    private fun dropped(webSocket: WebSocket, authProblem: Boolean) {
        if (socket !== webSocket) return
        socket = null
        scope.launch { reconnect(authProblem) }
    }

    fun disconnectSocket() {
        wsWanted = false
        socket?.let { socket = null; it.close(1000, null) }
    }

    /* ── sign-in ──────────────────────────────────────────────────────────── */

    suspend fun profiles(): List<User> = json.decodeFromJsonElement(api.get("/auth/profiles")["profiles"]!!)

    suspend fun requestCode(profileKey: String, email: String, lang: String) {
        api.post("/auth/request-code", buildJsonObject {
            put("profile_key", profileKey); put("email", email); put("language", lang)
        }.toString())
    }

    suspend fun verifyCode(profileKey: String, email: String, code: String) {
        val o = api.post("/auth/verify", buildJsonObject {
            put("profile_key", profileKey); put("email", email); put("code", code)
        }.toString())
        tokens.save(o.str("access_token")!!, o.str("refresh_token")!!, o["user"]?.jsonObject?.str("id"))
        requestSync()
    }

    /** Ends the session on the server as far as it can, then forgets everything local. */
    suspend fun signOut() {
        runCatching { tokens.refresh?.let { api.post("/auth/logout", buildJsonObject { put("refresh_token", it) }.toString()) } }
        disconnectSocket()
        tokens.clear()
        entities.clear()
        entities.clearKv()
        outbox.clear()
        meId.value = null
        _firstSyncDone.value = false
    }

    companion object {
        /** A JSON string literal, or `null`. */
        fun q(s: String?): String = s?.let { JsonPrimitive(it).toString() } ?: "null"
    }
}
