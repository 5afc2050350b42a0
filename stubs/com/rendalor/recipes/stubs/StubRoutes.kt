/* Stand-in for the app's backend: the REST paths the app calls for sync, me, recipes, categories, feed, meals, plans, lists, pantry, questions, live and notifications. */
package com.rendalor.recipes.stubs

import java.math.RoundingMode
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private val PROTECTED = setOf("id", "owner_id", "author_id", "host_id", "asker_id", "revision", "created_at", "updated_at")
private val EDIT = setOf("owner", "editor")
private val OK = obj("ok" to true)
private const val VOICE_USD_PER_SECOND = 0.0005
private const val AI_USD_PER_CALL = 0.01

internal fun StubServer.budget() = all("app")["ai_budget"] ?: obj("cap_usd" to 10.0, "spent_usd" to 0.0)
internal fun StubServer.budgetOut() = budget().let { it.with("remaining" to Math.round((it.num("cap_usd")!! - it.num("spent_usd")!!) * 100) / 100.0) }

/** Books one AI call on the family's AI budget, or refuses it when the budget is used up. */
internal fun StubServer.chargeAi() {
    val b = budget()
    if (b.num("spent_usd")!! + AI_USD_PER_CALL > b.num("cap_usd")!!) throw StubServer.Fail(402, "ai_budget", "The AI budget is used up")
    all("app")["ai_budget"] = b.with("spent_usd" to b.num("spent_usd")!! + AI_USD_PER_CALL)
}

/** The keys of [keys] that the body holds, for a merge. */
internal fun JsonObject.only(vararg keys: String) = JsonObject(filterKeys { it in keys })
internal fun JsonObject.merge(body: JsonObject) = JsonObject(this + body.filterKeys { it !in PROTECTED && !it.startsWith("_") })
internal fun JsonObject.addTo(k: String, item: JsonObject) = with(k to objs(k) + item)
/** Rewrites the item [id] of the list [k]; a null result removes it. */
internal fun JsonObject.mapIn(k: String, id: String, f: (JsonObject) -> JsonObject?): JsonObject {
    if (objs(k).none { it.s("id") == id }) throw StubServer.Fail(404, "not_found", "No item $id")
    return with(k to objs(k).mapNotNull { if (it.s("id") == id) f(it) else it })
}

internal fun StubServer.restRoutes() {
    fun name(id: String?) = all("user")[id]?.s("display_name").orEmpty()
    fun StubServer.Ctx.seen(entity: String, id: String) =
        need(entity, id).also { if (view(entity, it, me) == null) throw StubServer.Fail(404, "not_found", "No $entity $id") }
    fun StubServer.Ctx.owned(entity: String, id: String, key: String = "owner_id") =
        need(entity, id).also { if (it.s(key) != me) throw StubServer.Fail(403, "forbidden", "Not yours") }
    fun StubServer.Ctx.admin() { if (user(me).s("role") != "admin") throw StubServer.Fail(403, "forbidden", "Admins only") }
    fun StubServer.Ctx.editable(id: String) =
        seen("recipe", id).also { if (roleOf(it, me) !in EDIT) throw StubServer.Fail(403, "forbidden", "You can't edit this recipe") }
    fun StubServer.Ctx.recipeOut(r: JsonObject) = obj("recipe" to view("recipe", r, me))
    fun StubServer.Ctx.out(entity: String, o: JsonObject) = obj(entity to view(entity, o, me))

    on("GET sync") { obj("me" to me, "rows" to syncRows(me)) }

    /* me, settings, devices, notifications */
    on("PATCH me") {
        val u = user(me).merge(JsonObject(body - setOf("role", "profile_key", "claimed", "email", "email_hint")))
        out("user", save("user", me, u))
    }
    on("GET me/devices") {
        obj("devices" to sessions.filter { it.userId == me }.map {
            obj("id" to it.id, "name" to it.device, "created_at" to it.createdAt, "current" to (it === session), "push" to (it.push != null))
        })
    }
    on("POST me/devices") { session!!.push = body.s("token"); OK }
    on("DELETE me/devices/*") { (id) -> sessions.removeAll { it.userId == me && it.id == id }; OK }
    on("GET notifications") { obj("notifications" to all("notification").values.mapNotNull { view("notification", it, me) }) }
    on("POST notifications/read") {
        val ids = body.strs("ids")
        all("notification").values.filter { it.s("_owner") == me && it.s("read_at") == null && (body.bool("all") == true || it.s("id") in ids) }
            .forEach { save("notification", it.s("id")!!, it.with("read_at" to now())) }
        OK
    }
    on("GET notifications/prefs") { obj("prefs" to user(me).objs("_prefs")) }
    on("PUT notifications/prefs") {
        val p = obj("kind" to body.s("kind"), "from_user_id" to body.s("from_user_id"), "enabled" to (body.bool("enabled") != false))
        val prefs = user(me).objs("_prefs").filterNot { it.s("kind") == p.s("kind") && it.s("from_user_id") == p.s("from_user_id") } + p
        save("user", me, user(me).with("_prefs" to prefs), bump = false)
        obj("prefs" to prefs)
    }
    on("GET export") {
        val mine = setOf("owner_id", "author_id", "host_id", "asker_id")
        obj("exported_at" to now(), "rows" to syncRows(me).filter { r ->
            val d = r.o("data")!!
            r.s("entity") in setOf("pantry", "saved_search") || (r.s("entity") == "user" && d.s("id") == me) || mine.any { d.s(it) == me }
        })
    }
    on("GET app/config") { obj("apk" to all("app")["apk"]) }
    on("POST admin/announce-update") {
        admin()
        val notes = body.s("notes").orEmpty()
        all("app")["apk"]?.let { all("app")["apk"] = it.with("notes" to notes) }
        val to = all("user").values.filter { it.s("id") != me && it.bool("claimed") == true }.map { it.s("id")!! }
        notify("app_update", me, "update", "apk", "A new version of the app: $notes", "גרסה חדשה לאפליקציה: $notes", to)
        obj("sent_to" to to.size)
    }
    on("POST client-log") { clientLogs += body.with("user_id" to me, "at" to now()); println("StubServer client-log: $body"); OK }

    /* AI budget and voice settings (admin) */
    on("GET ai/budget") { admin(); budgetOut() }
    on("PUT ai/budget") { admin(); all("app")["ai_budget"] = budget().with("cap_usd" to body.num("cap_usd")); budgetOut() }
    fun voice() = all("app")["voice"] ?: obj("cap_usd" to 5.0, "used_seconds" to 0)
    fun voiceOut() = voice().let { v ->
        obj("voice" to if (v.s("key") != null) "own_key" else "server_key", "has_key" to (v.s("key") != null), "cap_usd" to v.num("cap_usd"),
            "used_seconds" to v.num("used_seconds"), "spent_usd" to v.num("used_seconds")!! * VOICE_USD_PER_SECOND)
    }
    on("GET voice/settings") { admin(); voiceOut() }
    on("PUT voice/budget") { admin(); all("app")["voice"] = voice().with("cap_usd" to body.num("cap_usd")); voiceOut() }
    on("PUT voice/key") { admin(); all("app")["voice"] = voice().with("key" to body.s("key")); voiceOut() }
    on("DELETE voice/key") { admin(); all("app")["voice"] = JsonObject(voice() - "key"); voiceOut() }
    on("POST voice/token") {
        val v = voice()
        if (v.num("used_seconds")!! * VOICE_USD_PER_SECOND >= v.num("cap_usd")!!) throw StubServer.Fail(402, "voice_budget", "The voice budget is used up")
        obj("token" to token().also { voiceTokens += it }, "model" to (v.s("model") ?: "gemini-live"))
    }
    on("POST voice/usage") { all("app")["voice"] = voice().with("used_seconds" to voice().num("used_seconds")!! + (body.num("seconds") ?: 0.0)); OK }

    /* recipes */
    on("POST recipes") {
        val id = newId("recipe")
        val r = create("recipe", obj("id" to id, "owner_id" to me, "status" to "active", "source_kind" to (body.s("source_kind") ?: "manual"),
            "original_media_ids" to body.strs("original_media_ids"), "source_url" to body.s("source_url"), "category_ids" to body.strs("category_ids"),
            "draft" to version(id, body.o("draft")!!, 1, me)))
        recipeOut(r)
    }
    on("PUT recipes/*/draft") { (id) ->
        val r = editable(id)
        val rev = r.num("revision")!!.toLong()
        body.num("base_revision")?.let { if (it.toLong() != rev) throw StubServer.Fail(409, "conflict", "The recipe changed meanwhile", obj("revision" to rev)) }
        val no = (r.o("published")?.num("version_no")?.toInt() ?: 0) + 1
        recipeOut(save("recipe", id, r.with("draft" to version(id, body.o("draft")!!, no, me), "category_ids" to (body["category_ids"] ?: r["category_ids"]))))
    }
    on("POST recipes/*/publish") { (id) ->
        val r = seen("recipe", id)
        if (view("recipe", r, me)!!.bool("can_publish") != true) throw StubServer.Fail(403, "forbidden", "You can't publish this recipe")
        val d = r.o("draft") ?: throw StubServer.Fail(409, "no_draft", "Nothing to publish")
        val missing = listOfNotNull(
            "title".takeIf { d.s("title").isNullOrBlank() },
            "ingredients".takeIf { d.objs("groups").all { it.objs("lines").isEmpty() } },
            "steps".takeIf { d.objs("steps").isEmpty() },
            "kosher_type".takeIf { d.s("kosher_type") !in setOf("meat", "dairy", "pareve") },
        )
        if (missing.isNotEmpty()) throw StubServer.Fail(422, "incomplete", "Missing: ${missing.joinToString()}", obj("missing" to missing))
        val first = r["published"].isNull()
        val out = save("recipe", id, r.with("published" to d.with("state" to "published", "published_at" to now()), "draft" to null,
            "_versions" to r.objs("_versions") + listOfNotNull(r.o("published"))))
        if (first) notify("new_recipe", me, "recipe", id, "${name(me)} published ${d.s("title")}", "${name(me)} פרסמו את ${d.s("title")}")
        recipeOut(out)
    }
    on("POST recipes/*/kosher-review") { (id) ->
        val r = seen("recipe", id)
        if (roleOf(r, me) !in EDIT && user(me).s("role") != "admin") throw StubServer.Fail(403, "forbidden", "You can't review this recipe")
        val which = body.s("which") ?: "draft"
        val v = r.o(which) ?: throw StubServer.Fail(404, "not_found", "No $which version")
        recipeOut(save("recipe", id, r.with(which to v.with("kosher_type" to body.s("kosher_type"), "contains_fish" to (body.bool("contains_fish") == true),
            "pesach" to (body.s("pesach") ?: v.s("pesach")), "kosher_reviewed_by" to me, "kosher_reviewed_at" to now()))))
    }
    on("POST recipes/*/fork") { (id) ->
        val r = seen("recipe", id)
        val nid = newId("recipe")
        recipeOut(create("recipe", obj("id" to nid, "owner_id" to me, "source_kind" to r.s("source_kind"), "forked_from_recipe_id" to id,
            "category_ids" to r["category_ids"], "draft" to version(nid, versionIn(r.o("published") ?: r.o("draft")!!), 1, me))))
    }
    on("PUT recipes/*/favorite") { (id) ->
        val r = seen("recipe", id)
        val key = when (val list = body.s("list") ?: "saved") { "liked" -> "liked_by"; else -> "_$list" }
        save("recipe", id, r.with(key to r.strs(key) - me + listOfNotNull(me.takeIf { body.bool("on") != false })), bump = false)
        OK
    }
    on("PUT recipes/*/access/*") { (id, uid) ->
        val r = owned("recipe", id)
        user(uid)
        val role = body.s("role")
        val keep = r.objs("access").filter { it.s("user_id") != uid }
        val access = if (role.isNullOrEmpty() || role in setOf("none", "member")) keep
            else keep + obj("user_id" to uid, "role" to role, "can_publish" to (body.bool("can_publish") == true))
        val out = save("recipe", id, r.with("access" to access))
        if (role == "taster") notify("tasting_request", me, "recipe", id, "${name(me)} asks you to taste ${titleOf(r)}", "${name(me)} מבקשים שתטעמו את ${titleOf(r)}", listOf(uid))
        recipeOut(out)
    }
    on("POST recipes/*/draft-comments") { (id) ->
        val r = seen("recipe", id)
        if (roleOf(r, me) == "member") throw StubServer.Fail(403, "forbidden", "Not a collaborator")
        val c = obj("id" to newId("draft_comment"), "recipe_id" to id, "author_id" to me, "text" to body.s("text"), "created_at" to now())
        save("recipe", id, r.addTo("draft_comments", c), bump = false)
        obj("comment" to c)
    }
    on("POST recipes/*/comments") { (id) ->
        val r = seen("recipe", id)
        val c = obj("id" to newId("recipe_comment"), "author_id" to me, "text" to body.s("text"), "media_id" to body.s("media_id"), "created_at" to now())
        save("recipe", id, r.addTo("comments", c), bump = false)
        notify("comment", me, "recipe", id, "${name(me)} commented on ${titleOf(r)}", "${name(me)} הגיבו על ${titleOf(r)}", listOf(r.s("owner_id")!!))
        obj("comment" to c)
    }
    on("DELETE recipes/*/comments/*") { (id, cid) ->
        val r = seen("recipe", id)
        save("recipe", id, r.mapIn("comments", cid) { c ->
            if (c.s("author_id") != me && r.s("owner_id") != me) throw StubServer.Fail(403, "forbidden", "Not yours")
            null
        }, bump = false)
        OK
    }
    on("DELETE recipes/*/original") { (id) ->
        val r = editable(id)
        r.strs("original_media_ids").forEach { media.remove(it) }
        recipeOut(save("recipe", id, r.with("original_media_ids" to emptyList<String>())))
    }
    on("GET recipes/*/versions/*") { (id, vid) ->
        val r = seen("recipe", id)
        obj("version" to ((listOfNotNull(r.o("published"), r.o("draft")) + r.objs("_versions")).firstOrNull { it.s("id") == vid }
            ?: throw StubServer.Fail(404, "not_found", "No version $vid")))
    }
    on("PUT recipes/*/note") { (id) ->
        val r = seen("recipe", id)
        save("recipe", id, r.with("_notes" to r.o("_notes").orEmpty() + (me to el(body.s("text")?.ifBlank { null }))), bump = false)
        OK
    }
    on("POST recipes/*/attempts") { (id) ->
        val r = seen("recipe", id)
        val a = body.only("version_id", "made_on", "rating", "note").with("id" to newId("attempt"), "recipe_id" to id, "created_at" to now())
        save("recipe", id, r.addTo("_attempts", a.with("_owner" to me)), bump = false)
        obj("attempt" to a)
    }
    on("GET recipes/*/to-shopping") { (id) ->
        val v = seen("recipe", id).let { it.o("published") ?: it.o("draft")!! }
        val factor = factorFor(v, query["servings"]?.toDoubleOrNull())
        val pantry = all("pantry").values.filter { it.s("_owner") == me }
        val onLists = all("list").values.filter { view("list", it, me) != null }.flatMap { it.objs("items") }.filter { it.bool("checked") != true }
        obj("items" to v.objs("groups").flatMapIndexed { g, group ->
            group.objs("lines").mapIndexed { l, line ->
                val p = pantry.firstOrNull { covers(line, it.s("name").orEmpty()) }
                val status = when {
                    p == null || p.s("state") == "out" -> "missing"
                    p.s("state") == "staple" -> "staple"
                    p.s("source") == "scan" && p.s("confirmed_at") == null -> "unsure"
                    else -> "have"
                }
                obj("group" to g, "line" to l, "text" to scaledText(line, factor), "status" to status, "on_list" to onLists.any { covers(line, it.s("name").orEmpty()) })
            }
        })
    }
    on("POST recipes/*/to-shopping") { (id) ->
        val r = seen("recipe", id)
        val v = r.o("published") ?: r.o("draft")!!
        val list = body.s("list_id")?.let { seen("list", it) } ?: defaultList(me)
        val factor = factorFor(v, body.num("servings"))
        fun lineAt(e: kotlinx.serialization.json.JsonElement): JsonObject? {
            val (g, l) = if (e is JsonObject) e.s("group") to e.s("line") else (e as JsonPrimitive).content.split("-").let { it[0] to it.getOrNull(1) }
            return v.objs("groups").getOrNull(g?.toIntOrNull() ?: -1)?.objs("lines")?.getOrNull(l?.toIntOrNull() ?: -1)
        }
        val lines = (body["lines"] as? JsonArray).orEmpty().mapNotNull(::lineAt)
        val out = save("list", list.s("id")!!, addLines(list, lines.map { Triple(it, factor, r) }, me))
        (body["have"] as? JsonArray).orEmpty().mapNotNull(::lineAt).forEach { addPantry(me, obj("name" to itemName(it), "source" to "recipe")) }
        obj("list_id" to out.s("id"), "list" to view("list", out, me))
    }

    /* categories, notes, saved searches */
    on("POST categories") {
        val pos = all("category").values.maxOfOrNull { it.num("position") ?: 0.0 } ?: 0.0
        out("category", create("category", body.only("name_en", "name_he", "kind", "cover_media_id").with("position" to pos.toInt() + 1, "created_by" to me)))
    }
    on("POST category-notes") {
        out("category_note", create("category_note", body.only("id", "category_id", "text", "done", "shared", "recipe_id").with("owner_id" to me)))
    }
    on("PATCH category-notes/*") { (id) -> out("category_note", save("category_note", id, owned("category_note", id).merge(body.only("text", "done", "shared", "recipe_id")))) }
    on("DELETE category-notes/*") { (id) -> owned("category_note", id); delete("category_note", id); OK }
    on("POST saved-searches") { out("saved_search", create("saved_search", obj("name" to body.s("name"), "query" to (body.o("query") ?: obj()), "_owner" to me))) }

    /* feed */
    on("POST posts") {
        val kind = body.s("kind") ?: "post"
        val p = create("post", obj("author_id" to me, "kind" to kind, "recipe_id" to body.s("recipe_id"), "caption" to body.s("caption"),
            "media" to body.strs("media_ids").map { obj("id" to it, "kind" to if (media[it]?.first?.startsWith("video") == true) "video" else "image") },
            "expires_at" to if (kind == "story") Instant.now().plus(1, ChronoUnit.DAYS).toString() else null))
        notify("new_$kind", me, "post", p.s("id")!!, "${name(me)} shared a new $kind", "${name(me)} שיתפו פוסט חדש")
        out("post", p)
    }
    on("DELETE posts/*") { (id) -> owned("post", id, "author_id"); delete("post", id); OK }
    on("POST posts/*/comments") { (id) ->
        val p = seen("post", id)
        val c = obj("id" to newId("comment"), "post_id" to id, "author_id" to me, "text" to body.s("text"), "media_id" to body.s("media_id"), "created_at" to now())
        save("post", id, p.addTo("comments", c), bump = false)
        notify("comment", me, "post", id, "${name(me)}: ${body.s("text")}", "${name(me)}: ${body.s("text")}", listOf(p.s("author_id")!!))
        obj("comment" to c)
    }
    fun postOf(cid: String) = all("post").values.firstOrNull { p -> p.objs("comments").any { it.s("id") == cid } }
        ?: throw StubServer.Fail(404, "not_found", "No comment $cid")
    on("DELETE comments/*") { (cid) ->
        val p = postOf(cid)
        save("post", p.s("id")!!, p.mapIn("comments", cid) { c ->
            if (c.s("author_id") != me && p.s("author_id") != me) throw StubServer.Fail(403, "forbidden", "Not yours")
            null
        }, bump = false)
        OK
    }
    on("POST comments/*/hide") { (cid) ->
        val p = postOf(cid)
        if (p.s("author_id") != me) throw StubServer.Fail(403, "forbidden", "Only the post's author hides comments")
        save("post", p.s("id")!!, p.mapIn("comments", cid) { it.with("hidden_by_owner" to (body.bool("hidden") != false)) }, bump = false)
        OK
    }
    on("POST posts/*/reactions") { (id) ->
        val p = seen("post", id)
        val mine = p.objs("reactions").firstOrNull { it.s("user_id") == me }?.s("reaction")
        val rest = p.objs("reactions").filter { it.s("user_id") != me }
        val r = body.s("reaction")
        val out = save("post", id, p.with("reactions" to if (r == null || r == mine) rest else rest + obj("post_id" to id, "user_id" to me, "reaction" to r)), bump = false)
        if (r != null && r != mine) notify("reaction", me, "post", id, "${name(me)} reacted to your post", "${name(me)} הגיבו לפוסט שלך", listOf(p.s("author_id")!!))
        out("post", out)
    }
    on("POST posts/*/view") { (id) ->
        val p = seen("post", id)
        if (me !in p.strs("viewers")) save("post", id, p.with("viewers" to p.strs("viewers") + me), bump = false)
        OK
    }

    /* meals */
    val mealKeys = arrayOf("title", "eaten_on", "note", "media_ids", "recipe_ids", "dishes")
    on("POST meals") { out("meal", create("meal", body.only(*mealKeys).with("owner_id" to me))) }
    on("PATCH meals/*") { (id) -> out("meal", save("meal", id, owned("meal", id).merge(body.only(*mealKeys)))) }
    on("DELETE meals/*") { (id) -> owned("meal", id); delete("meal", id); OK }

    /* plans */
    on("POST plans") {
        out("plan", create("plan", body.only("title", "kind", "start_date", "end_date", "guests", "notes")
            .with("owner_id" to me, "sharing" to (body.s("sharing") ?: "private"), "entries" to emptyList<Any>())))
    }
    on("PATCH plans/*") { (id) ->
        val p = owned("plan", id)
        val out = save("plan", id, p.merge(body.only("title", "sharing", "notes", "guests", "start_date", "end_date")))
        if (out.s("sharing") == "family" && p.s("sharing") != "family") notify("plan_shared", me, "plan", id, "${name(me)} shared the plan ${p.s("title")}", "${name(me)} שיתפו את התכנון ${p.s("title")}")
        out("plan", out)
    }
    on("POST plans/*/entries") { (id) ->
        val p = seen("plan", id)
        val e = body.only("date", "meal", "recipe_id", "version_id", "free_text", "servings", "assignee_id")
            .with("id" to newId("entry"), "plan_id" to id, "position" to p.objs("entries").size)
        save("plan", id, p.addTo("entries", e))
        obj("entry" to e)
    }
    on("POST plans/*/copy") { (id) ->
        val p = seen("plan", id); val nid = newId("plan")
        out("plan", create("plan", p.only("title", "kind", "start_date", "end_date", "guests", "notes").with("id" to nid, "owner_id" to me, "sharing" to "private",
            "copied_from_id" to id, "entries" to p.objs("entries").map { it.with("id" to newId("entry"), "plan_id" to nid, "assignee_id" to null) })))
    }
    on("DELETE plans/*") { (id) -> owned("plan", id); delete("plan", id); OK }
    on("DELETE plans/*/entries/*") { (id, eid) -> val p = seen("plan", id); save("plan", id, p.mapIn("entries", eid) { null }); OK }
    on("POST plans/*/shopping-list") { (id) ->
        val p = seen("plan", id)
        val old = all("list").values.firstOrNull { it.s("plan_id") == id }
        val base = old?.let { it.with("items" to it.objs("items").filter { i -> i.bool("manual") == true }) }
            ?: obj("id" to newId("list"), "owner_id" to me, "title" to p.s("title"), "sharing" to (p.s("sharing") ?: "private"), "plan_id" to id,
                "event_date" to p.s("start_date"), "items" to emptyList<Any>(), "created_at" to now())
        val lines = p.objs("entries").mapNotNull { e ->
            val r = e.s("recipe_id")?.let { all("recipe")[it] } ?: return@mapNotNull null
            val v = r.o("published") ?: r.o("draft") ?: return@mapNotNull null
            val f = e.num("servings")?.let { s -> servingsOf(v)?.let { s / it } } ?: 1.0
            v.objs("groups").flatMap { it.objs("lines") }.map { Triple(it, f, r) }
        }.flatten()
        var list = addLines(base, lines, me)
        val checked = old?.objs("items").orEmpty().filter { it.bool("checked") == true }.map { it.s("name")?.lowercase() }
        list = list.with("items" to list.objs("items").map { if (it.s("name")?.lowercase() in checked) it.with("checked" to true) else it })
        out("list", save("list", list.s("id")!!, list))
    }

    /* lists */
    on("POST lists") { out("list", create("list", obj("owner_id" to me, "title" to body.s("title"), "sharing" to (body.s("sharing") ?: "private"), "items" to emptyList<Any>()))) }
    on("PATCH lists/*") { (id) ->
        val l = owned("list", id)
        val out = save("list", id, l.merge(body.only("title", "sharing", "event_date")))
        if (out.s("sharing") == "family" && l.s("sharing") != "family") notify("list_shared", me, "list", id, "${name(me)} shared the list ${l.s("title")}", "${name(me)} שיתפו את הרשימה ${l.s("title")}")
        out("list", out)
    }
    on("DELETE lists/*") { (id) ->
        if (owned("list", id).bool("is_default") == true) throw StubServer.Fail(409, "default_list", "The default list stays")
        delete("list", id); OK
    }
    on("POST lists/*/clear-checked") { (id) -> val l = seen("list", id); out("list", save("list", id, l.with("items" to l.objs("items").filter { it.bool("checked") != true }))) }
    on("POST lists/*/items") { (id) ->
        val l = seen("list", id)
        val item = body.only("name", "qty", "unit", "note", "aisle", "catalog_key")
            .with("id" to newId("item"), "list_id" to id, "manual" to true, "added_by" to me, "created_at" to now())
        save("list", id, l.addTo("items", item))
        obj("item" to item)
    }
    on("PATCH lists/*/items/*") { (id, iid) ->
        val l = seen("list", id)
        out("list", save("list", id, l.mapIn("items", iid) { i ->
            var n = i.merge(body.only("name", "qty", "unit", "note", "aisle", "checked", "claim"))
            if (body.containsKey("checked")) n = n.with("checked_by" to me.takeIf { body.bool("checked") == true }, "checked_at" to now().takeIf { body.bool("checked") == true })
            if (body.containsKey("claim")) n = n.with("claimed_by" to me.takeIf { body.s("claim") != null }, "claimed_at" to now().takeIf { body.s("claim") != null })
            n.with("revision" to (i.num("revision") ?: 1.0).toLong() + 1)
        }))
    }
    on("DELETE lists/*/items/*") { (id, iid) -> val l = seen("list", id); out("list", save("list", id, l.mapIn("items", iid) { null })) }

    /* pantry */
    on("POST pantry") { obj("items" to body.objs("items").map { view("pantry", addPantry(me, it), me) }) }
    on("PATCH pantry/*") { (id) -> out("pantry", save("pantry", id, owned("pantry", id, "_owner").merge(body.only("name", "state", "catalog_key", "confirmed_at")))) }

    /* questions and conversations */
    fun StubServer.Ctx.message(text: String?, kind: String = "text") =
        obj("id" to newId("message"), "author_id" to me, "text" to text.orEmpty(), "kind" to kind, "created_at" to now())
    fun StubServer.Ctx.append(q: JsonObject, m: JsonObject): JsonObject {
        val others = listOf(q.s("asker_id"), q.s("to_user_id")).filterNotNull() - me
        return save("question", q.s("id")!!, q.addTo("messages", m).with("last_message_at" to m.s("created_at"), "_unread" to others))
    }
    fun StubServer.Ctx.ask(to: String, recipeId: String?, step: Int?, m: JsonObject): JsonObject {
        user(to)
        val q = create("question", obj("asker_id" to me, "to_user_id" to to, "recipe_id" to recipeId, "step" to step, "messages" to emptyList<Any>()))
        return append(q, m)
    }
    on("POST questions") {
        val q = ask(body.s("to_user_id")!!, body.s("recipe_id"), body.num("step")?.toInt(), message(body.s("text")))
        notify("question", me, "question", q.s("id")!!, "${name(me)} asked: ${body.s("text")}", "${name(me)} שאלו: ${body.s("text")}", listOf(body.s("to_user_id")!!))
        out("question", q)
    }
    on("POST questions/*/messages") { (id) -> out("question", append(seen("question", id), message(body.s("text")))) }
    on("POST questions/*/read") { (id) -> val q = seen("question", id); save("question", id, q.with("_unread" to q.strs("_unread") - me), bump = false); OK }
    fun StubServer.Ctx.between(other: String) = all("question").values.filter { q ->
        setOf(q.s("asker_id"), q.s("to_user_id")) == setOf(me, other)
    }
    on("POST conversations/*/messages") { (other) ->
        val recipe = body.s("recipe_id")
        val m = message(body.s("text"), if (recipe != null) "recommend" else "text")
        val q = between(other).lastOrNull { it.s("recipe_id") == recipe && it["step"].isNull() }
        out("question", if (q != null) append(q, m) else ask(other, recipe, null, m))
    }
    on("POST conversations/*/read") { (other) ->
        between(other).forEach { q -> save("question", q.s("id")!!, q.with("_unread" to q.strs("_unread") - me), bump = false) }
        OK
    }

    /* live */
    fun liveSave(l: JsonObject): JsonObject {
        val out = save("live", l.s("id")!!, l.with("event_seq" to (l.num("event_seq") ?: 0.0).toLong() + 1))
        sendAll(JsonObject(mapOf("type" to JsonPrimitive("live")) + view("live", out, "")!!))
        return out
    }
    fun StubServer.Ctx.joined(l: JsonObject): JsonObject = if (l.objs("participants").any { it.s("user_id") == me && it["left_at"].isNull() }) l
        else l.with("participants" to l.objs("participants").filter { it.s("user_id") != me } + obj("session_id" to l.s("id"), "user_id" to me, "joined_at" to now()))
    fun StubServer.Ctx.host(id: String) = owned("live", id, "host_id")
    on("POST live") {
        val id = newId("live")
        val r = body.s("recipe_id")?.takeIf { it.isNotEmpty() }?.let { seen("recipe", it) }
        // A live set for now or earlier starts at once; a later one waits for its host.
        val later = body.s("scheduled_at")?.let { runCatching { Instant.parse(it).isAfter(Instant.now()) }.getOrNull() } == true
        val v = if (body.bool("share_draft") == true) r?.o("draft") ?: r?.o("published") else r?.o("published") ?: r?.o("draft")
        val l = create("live", obj("id" to id, "host_id" to me, "recipe_id" to r?.s("id"), "version_id" to v?.s("id"), "title" to body.s("title"),
            "mode" to (body.s("mode") ?: "cook_along"), "state" to if (later) "scheduled" else "live", "started_at" to if (later) null else now(),
            "scheduled_at" to body.s("scheduled_at"), "calls" to emptyList<Any>(),
            "participants" to listOf(obj("session_id" to id, "user_id" to me, "joined_at" to now()))))
        out("live", liveSave(l))
    }
    on("POST live/*/start") { (id) ->
        val l = liveSave(host(id).with("state" to "live", "started_at" to now()))
        notify("live_started", me, "live", id, "${name(me)} is live: ${l.s("title")}", "${name(me)} בלייב: ${l.s("title")}")
        out("live", l)
    }
    on("POST live/*/end") { (id) -> out("live", liveSave(host(id).with("state" to "ended", "ended_at" to now()))) }
    on("POST live/*/leave") { (id) ->
        val l = seen("live", id)
        out("live", liveSave(l.with("participants" to l.objs("participants").map { if (it.s("user_id") == me) it.with("left_at" to now()) else it })))
    }
    on("POST live/*/ready") { (id) ->
        val l = joined(seen("live", id))
        out("live", liveSave(l.with("participants" to l.objs("participants").map { if (it.s("user_id") == me) it.with("ready_step" to body.num("step")?.toInt()) else it })))
    }
    on("POST live/*/step") { (id) -> out("live", liveSave(joined(seen("live", id)).with("current_step" to (body.num("step") ?: 0.0).toInt().coerceAtLeast(0)))) }
    on("POST live/*/timer") { (id) ->
        val ends = Instant.now().plusSeconds((body.num("seconds") ?: 0.0).toLong()).toString()
        out("live", liveSave(joined(seen("live", id)).with("timer_ends_at" to ends, "timer_label" to body.s("label"))))
    }
    on("POST live/*/messages") { (id) ->
        seen("live", id)
        val m = obj("id" to newId("live_message"), "author_id" to me, "kind" to (body.s("kind") ?: "text"), "text" to body.s("text"),
            "media_id" to body.s("media_id"), "created_at" to now())
        sendAll(obj("type" to "live.message", "session_id" to id, "message" to m))
        obj("message" to m)
    }
    on("POST live/*/call") { (id) ->
        val l = seen("live", id)
        val ids = body.strs("user_ids").onEach { user(it) }
        val out = liveSave(l.with("calls" to l.objs("calls").filter { it.s("user_id") !in ids } + ids.map { obj("user_id" to it, "state" to "ringing", "rang_at" to now()) }))
        notify("live_call", me, "live", id, "${name(me)} is calling: ${l.s("title")}", "${name(me)} מתקשרים: ${l.s("title")}", ids)
        out("live", out)
    }
    on("POST live/*/call/decline") { (id) ->
        val l = seen("live", id)
        out("live", liveSave(l.with("calls" to l.objs("calls").map { if (it.s("user_id") == me) it.with("state" to "declined") else it })))
    }
    on("GET live/*/video-token") { (id) ->
        // Taking a seat in the video room joins the live.
        seen("live", id).let { l -> if (joined(l) !== l) liveSave(joined(l)) }
        val t = token().also { videoTokens[it] = id to me }
        obj("url" to url.replace("http", "ws") + "/api/v1/livekit", "token" to t, "room" to id)
    }
}

/** VersionIn keys, for copying a Version back into its input form. */
private val VERSION_IN = setOf("title", "title_alt", "language", "description", "servings_qty", "servings_text", "yield_text", "difficulty",
    "prep_min", "cook_min", "cook_max", "total_min", "total_note", "oven_temp", "oven_unit", "oven_type", "kosher_type", "contains_fish",
    "pesach", "allergens", "groups", "steps", "notes", "attribution", "cover_media_id", "media_ids")

internal fun versionIn(v: JsonObject) = JsonObject(v.filterKeys { it in VERSION_IN }).with(
    "groups" to v.objs("groups").map { g -> obj("title" to g.s("title"), "lines" to g.objs("lines").map { obj("text" to it.s("text"), "scaling" to it.s("scaling")) }) },
    "steps" to v.objs("steps").map { it.only("text", "timers", "media_id") },
)

/** A Version from a VersionIn: lines parsed into quantity, unit and item, step timers read from the text when not given. */
internal fun StubServer.version(recipeId: String, vin: JsonObject, no: Int, me: String) = JsonObject(vin.filterKeys { it in VERSION_IN }).with(
    "id" to newId("version"), "recipe_id" to recipeId, "version_no" to no, "state" to "draft", "created_by" to me, "created_at" to now(),
    "groups" to vin.objs("groups").map { g -> obj("title" to g.s("title"), "lines" to g.objs("lines").map { parseLine(it.s("text").orEmpty(), it.s("scaling")) }) },
    "steps" to vin.objs("steps").map { st -> st.with("timers" to (st["timers"]?.takeUnless { it.isNull() } ?: timersIn(st.s("text").orEmpty()))) },
)

internal fun titleOf(r: JsonObject) = (r.o("published") ?: r.o("draft"))?.s("title").orEmpty()
internal fun servingsOf(v: JsonObject) = v.num("servings_qty") ?: Regex("""\d+(\.\d+)?""").find(v.s("servings_text") ?: v.s("yield_text") ?: "")?.value?.toDouble()
/** The scale factor from a version's own servings to [servings]; 1 when either is unknown. */
internal fun factorFor(v: JsonObject, servings: Double?) = servings?.let { s -> servingsOf(v)?.let { s / it } } ?: 1.0
/** A line's text at [factor], its amounts scaled as [addLines] scales them; a fixed line, or one without an amount or item, reads as written. */
internal fun scaledText(line: JsonObject, factor: Double): String? {
    val qty = listOfNotNull(line.num("qty_min"), line.num("qty_max"))
    if (factor == 1.0 || qty.isEmpty() || line.s("scaling") == "fixed" || line.s("item").isNullOrBlank()) return line.s("text")
    val amount = qty.joinToString("–") { (it * factor).toBigDecimal().setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() }
    return listOfNotNull(amount, line.s("unit"), line.s("item")).joinToString(" ") + (line.s("note")?.let { ", $it" } ?: "")
}
internal fun itemName(line: JsonObject) = line.s("item")?.takeIf { it.isNotBlank() } ?: line.s("text").orEmpty()

internal fun StubServer.defaultList(me: String) = all("list").values.firstOrNull { it.s("owner_id") == me && it.bool("is_default") == true }
    ?: create("list", obj("owner_id" to me, "title" to "Shopping", "is_default" to true, "items" to emptyList<Any>()))

/** Adds recipe lines (line, scale factor, recipe) to a list, summing quantities of the same item and unit. */
internal fun StubServer.addLines(list: JsonObject, lines: List<Triple<JsonObject, Double, JsonObject>>, me: String): JsonObject {
    var items = list.objs("items")
    for ((line, f, r) in lines) {
        val name = itemName(line)
        val qty = line.num("qty_max") ?: line.num("qty_min")
        val scaled = qty?.let { if (line.s("scaling") == "fixed") it else it * f }
        val source = obj("recipe_id" to r.s("id"), "version_id" to (r.o("published") ?: r.o("draft"))?.s("id"), "recipe_title" to titleOf(r),
            "line_text" to line.s("text"), "qty" to qty, "unit" to line.s("unit"), "servings" to null)
        val same = items.firstOrNull { it.s("name").equals(name, true) && it.s("unit") == line.s("unit") && it.bool("checked") != true }
        items = if (same == null) items + obj("id" to newId("item"), "list_id" to list.s("id"), "name" to name, "qty" to scaled, "unit" to line.s("unit"),
            "added_by" to me, "created_at" to now(), "sources" to listOf(source))
        else items.map {
            if (it !== same) it
            else it.with("qty" to if (scaled == null) it.num("qty") else (it.num("qty") ?: 0.0) + scaled, "sources" to it.objs("sources") + source)
        }
    }
    return list.with("items" to items.map { i -> i.with("sources" to i.objs("sources").map { it.with("item_id" to i.s("id")) }) })
}

/** Adds or updates the caller's pantry item of that name. */
internal fun StubServer.addPantry(me: String, item: JsonObject): JsonObject {
    val name = item.s("name")!!.trim()
    val old = all("pantry").values.firstOrNull { it.s("_owner") == me && it.s("name").equals(name, true) }
    val fields = item.only("state", "source", "catalog_key", "confirmed_at")
    return if (old != null) save("pantry", old.s("id")!!, old.merge(fields))
    else create("pantry", obj("name" to name, "state" to "at_home", "source" to "manual", "_owner" to me).merge(fields))
}
