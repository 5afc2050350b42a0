/*
 * Stand-in for the app's backend: the AI endpoints and the planner's calendar. No model is run: each
 * answer is computed from the request and the stored recipes (word matches, line parsing), and the
 * calendar comes from KosherJava's zmanim library. Photos and voice clips are read as text when their
 * bytes are text (a test can send words that way); other images yield nothing.
 */
package com.rendalor.recipes.stubs

import com.kosherjava.zmanim.ZmanimCalendar
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import com.kosherjava.zmanim.util.GeoLocation
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlinx.serialization.json.JsonObject

private val UNITS = setOf("cup", "cups", "tbsp", "tablespoon", "tablespoons", "tsp", "teaspoon", "teaspoons", "g", "gr", "gram", "grams",
    "kg", "ml", "l", "liter", "liters", "oz", "lb", "lbs", "pinch", "clove", "cloves", "can", "cans", "pack", "packs",
    "כוס", "כוסות", "כף", "כפות", "כפית", "כפיות", "גרם", "ק\"ג", "קילו", "מ\"ל", "ליטר", "קורט", "שן", "שיני", "פחית", "חבילה")
private val FRACTIONS = mapOf('½' to 0.5, '¼' to 0.25, '¾' to 0.75, '⅓' to 1 / 3.0, '⅔' to 2 / 3.0)
private val QTY = Regex("""^\s*(\d+(?:[.,]\d+)?(?:\s+\d+/\d+)?|\d+/\d+|[½¼¾⅓⅔])(?:\s*[-–]\s*(\d+(?:[.,]\d+)?))?\s*""")
private val BULLET = Regex("""^\s*[-•*·]\s*""")
private val NUMBERED = Regex("""^\s*\d+[.)]\s+""")
private val INGREDIENTS = Regex("""^(ingredients|מצרכים|רכיבים|חומרים)\b""", RegexOption.IGNORE_CASE)
private val METHOD = Regex("""^(method|directions|instructions|preparation|steps|אופן הכנה|הוראות|הכנה)\b""", RegexOption.IGNORE_CASE)
private val MINUTES = Regex("""(\d+)\s*(minutes?|mins?|דקות|דק'|hours?|שעות|שעה)""", RegexOption.IGNORE_CASE)
private val WAKE = Regex("""^\W*(?:hey\s+)?(chef|שף)\b[\s,.!?]*(.*)$""", RegexOption.IGNORE_CASE)

private fun qty(s: String): Double? = FRACTIONS[s.singleOrNull()] ?: s.replace(',', '.').split(Regex("\\s+")).sumOf { p ->
    if ('/' in p) p.split('/').let { it[0].toDouble() / it[1].toDouble() } else p.toDouble()
}

/** A Line from its text: leading quantity or range, a unit word, then the item and a note after a comma. */
internal fun parseLine(text: String, scaling: String?): JsonObject {
    val m = QTY.find(text)
    var rest = if (m != null) text.substring(m.range.last + 1) else text.trim()
    val unit = rest.split(Regex("\\s+"), 2).first().trimEnd('.').lowercase().takeIf { m != null && it in UNITS }
    if (unit != null) rest = rest.split(Regex("\\s+"), 2).getOrElse(1) { "" }
    rest = rest.removePrefix("of ").trim()
    return obj("text" to text, "qty_min" to m?.let { qty(it.groupValues[1]) }, "qty_max" to m?.groupValues?.get(2)?.takeIf { it.isNotEmpty() }?.let(::qty),
        "unit" to unit, "item" to rest.substringBefore(',').substringBefore('(').trim(),
        "note" to rest.substringAfter(',', "").trim().ifEmpty { null }, "scaling" to (scaling ?: "linear"))
}

/** Timers named in a step's text, e.g. "bake 40 minutes" → 2400 s. */
internal fun timersIn(text: String) = MINUTES.findAll(text).map { m ->
    val n = m.groupValues[1].toInt()
    obj("seconds" to if (m.groupValues[2].lowercase().let { it.startsWith("h") || it.startsWith("ש") }) n * 3600 else n * 60, "label" to m.value)
}.toList()

internal fun htmlText(html: String) = html
    .replace(Regex("(?is)<(script|style|head)\\b.*?</\\1>")) { m -> if (m.groupValues[1].equals("head", true)) Regex("(?is)<title>(.*?)</title>").find(m.value)?.groupValues?.get(1)?.plus("\n").orEmpty() else "" }
    .replace(Regex("(?i)<br\\s*/?>|</(p|li|h\\d|div|tr)>"), "\n").replace(Regex("<[^>]+>"), "")
    .replace("&nbsp;", " ").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")

/** Words of three letters or more, lower-cased. */
internal fun words(s: String?) = Regex("""[\p{L}\p{N}]{3,}""").findAll(s.orEmpty().lowercase()).map { it.value }.toSet()

/** Whether [text] names [name]: every word of the name is found in it (Hebrew prefixes allowed). */
internal fun mentions(text: String?, name: String?): Boolean {
    val w = words(name)
    val t = text.orEmpty().lowercase()
    return w.isNotEmpty() && w.all { it in t }
}

/** Whether a recipe line is covered by an item of that name. */
internal fun covers(line: JsonObject, name: String) = mentions(line.s("text"), name) || mentions(name, line.s("item"))

private fun bytesText(b64: String?): String? = runCatching { String(Base64.getMimeDecoder().decode(b64!!), Charsets.UTF_8) }.getOrNull()
    ?.takeIf { t -> t.isNotBlank() && t.none { it.isISOControl() && it != '\n' && it != '\r' && it != '\t' } && '\uFFFD' !in t }

private fun lines(v: JsonObject) = v.objs("groups").flatMap { it.objs("lines") }

/** All the text of a recipe that a search looks at. */
private fun StubServer.text(r: JsonObject): String {
    val v = r.o("published") ?: r.o("draft") ?: return ""
    val cats = r.strs("category_ids").mapNotNull { all("category")[it] }.flatMap { listOf(it.s("name_en"), it.s("name_he")) }
    return (listOf(v.s("title"), v.s("title_alt"), v.s("description")) + lines(v).map { it.s("text") } + v.objs("steps").map { it.s("text") } +
        v.strs("notes") + cats).filterNotNull().joinToString("\n").lowercase()
}

/** The recipes the user sees, best match for the words of [query] first; only those matching a word. */
private fun StubServer.search(me: String, query: String?): List<JsonObject> {
    val w = words(query)
    return all("recipe").values.mapNotNull { view("recipe", it, me) }.map { it to w.count { x -> x in text(it) } }
        .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
}

private fun current(r: JsonObject) = r.o("published") ?: r.o("draft")
private fun hit(r: JsonObject) = obj("recipe_id" to r.s("id"), "title" to titleOf(r))
private fun hebrew(s: String) = s.any { it.code in 0x590..0x5FF }

/** Missing fields of a draft worth a check. */
private fun uncertain(v: JsonObject) = listOf("servings_qty", "prep_min", "cook_min", "kosher_type").filter { v[it].isNull() || v.s(it) == "unknown" }

/** A VersionIn from free text: first line the title, then ingredient lines (quantities, bullets, a list under a heading) and steps. */
internal fun draftFromText(text: String, language: String?): JsonObject {
    val all = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
    var mode = ""
    val groups = mutableListOf(obj("title" to null, "lines" to emptyList<Any>()))
    val steps = mutableListOf<String>(); val desc = mutableListOf<String>()
    var servings: Double? = null
    // mode: "" before any list, "I" under an ingredients heading, "i" in a list found by its look, "s" in the steps
    for (l in all.drop(1).filter { it != all.first() }) {
        val plain = BULLET.replace(l, "")
        val looks = QTY.find(plain)?.value?.isNotBlank() == true || BULLET.containsMatchIn(l)
        when {
            INGREDIENTS.containsMatchIn(l) -> mode = "I"
            METHOD.containsMatchIn(l) -> mode = "s"
            Regex("""(?i)(serves|servings|מנות)""").containsMatchIn(l) && servings == null && mode != "s" ->
                servings = Regex("""\d+""").find(l)?.value?.toDouble()
            mode.lowercase() == "i" && l.endsWith(":") -> groups += obj("title" to l.dropLast(1), "lines" to emptyList<Any>())
            NUMBERED.containsMatchIn(l) -> { mode = "s"; steps += NUMBERED.replace(l, "") }
            mode == "I" || (mode != "s" && looks) -> {
                if (mode == "") mode = "i"
                groups[groups.lastIndex] = groups.last().addTo("lines", obj("text" to plain))
            }
            mode != "" -> { mode = "s"; steps += plain }
            else -> desc += l
        }
    }
    return obj("title" to (all.firstOrNull() ?: ""), "language" to if (hebrew(text)) "he" else (language ?: "en"),
        "description" to desc.joinToString("\n").ifEmpty { null }, "servings_qty" to servings,
        "groups" to groups.filter { it.objs("lines").isNotEmpty() }, "steps" to steps.map { obj("text" to it, "timers" to timersIn(it)) },
        "cook_min" to steps.flatMap { timersIn(it) }.sumOf { it.num("seconds")!! / 60 }.toInt().takeIf { it > 0 })
}

internal fun StubServer.aiRoutes() {
    fun ai(spec: String, h: StubServer.Ctx.(List<String>) -> JsonObject) = on(spec) { chargeAi(); h(it) }

    ai("POST ai/search") { val ids = search(me, body.s("query")).map { it.s("id") }; obj("ids" to ids) }

    // No model translates here: the answer keeps the version's own words and marks every line as kept.
    ai("POST ai/translate") {
        val r = all("recipe")[body.s("recipe_id")]?.let { view("recipe", it, me) } ?: throw StubServer.Fail(404, "not_found", "No recipe")
        val v = listOfNotNull(r.o("published"), r.o("draft")).firstOrNull { it.s("id") == body.s("version_id") } ?: current(r)!!
        obj("title" to v.s("title"), "groups" to v.objs("groups").map { g -> obj("title" to g.s("title"), "lines" to g.objs("lines").map { it.s("text") }) },
            "steps" to v.objs("steps").map { it.s("text") }, "notes" to v["notes"], "flagged_steps" to emptyList<Int>(),
            "kept_lines" to v.objs("groups").flatMapIndexed { gi, g -> g.objs("lines").indices.map { "$gi:$it" } })
    }

    ai("POST ai/import") {
        val sources = listOfNotNull(body.s("text"), page) + body.strs("images").mapNotNull(::bytesText) + listOfNotNull(bytesText(body.s("pdf")))
        if (sources.isEmpty()) throw StubServer.Fail(422, "unreadable", "No text found to import")
        val draft = draftFromText(sources.joinToString("\n"), body.s("language"))
        val kept = if (body.bool("keep_original") == true)
            body.strs("images").map { storeMedia("image/jpeg", Base64.getMimeDecoder().decode(it)) } +
                listOfNotNull(body.s("pdf")?.let { storeMedia("application/pdf", Base64.getMimeDecoder().decode(it)) }) else emptyList()
        obj("recipe" to draft, "uncertain" to uncertain(draft), "original" to obj("media_ids" to kept, "url" to body.s("url")))
    }

    ai("POST ai/suggest-tags") {
        val d = body.o("draft")!!
        val text = (listOf(d.s("title"), d.s("description")) + lines(d).map { it.s("text") } + d.objs("steps").map { it.s("text") }).joinToString("\n")
        val cats = all("category").values.filter { c -> mentions(text, c.s("name_en")) || mentions(text, c.s("name_he")) }.map { it.s("id") }
        val like = search(me, text).map { all("recipe")[it.s("id")]!! }.mapNotNull(::current).firstOrNull { it.s("kosher_type") != "unknown" }
        val minutes = d.objs("steps").flatMap { timersIn(it.s("text").orEmpty()) }.sumOf { it.num("seconds")!! / 60 }.toInt()
        obj("category_ids" to cats, "kosher_type" to (like?.s("kosher_type") ?: "unknown"), "prep_min" to like?.num("prep_min")?.toInt(),
            "cook_min" to minutes.takeIf { it > 0 })
    }

    ai("POST ai/pantry/scan") {
        obj("items" to body.strs("images").mapNotNull(::bytesText).flatMap { it.lines() }.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
            .map { obj("name" to it) })
    }

    ai("POST ai/pantry/match") {
        val names = body.strs("items") + if (body.bool("use_pantry") == true)
            all("pantry").values.filter { it.s("_owner") == me && it.s("state") in setOf("at_home", "bought", "staple") }.map { it.s("name")!! } else emptyList()
        val kosher = body.s("kosher")?.takeIf { it in setOf("meat", "dairy", "pareve") }
        val max = body.num("max_minutes")
        val found = all("recipe").values.mapNotNull { view("recipe", it, me) }.mapNotNull { r ->
            val v = current(r) ?: return@mapNotNull null
            if (kosher != null && v.s("kosher_type") != kosher) return@mapNotNull null
            val total = v.num("total_min") ?: listOfNotNull(v.num("prep_min"), v.num("cook_max") ?: v.num("cook_min")).sum()
            if (max != null && total > max) return@mapNotNull null
            val ls = lines(v).filter { it.bool("optional") != true }
            if (ls.none { l -> names.any { covers(l, it) } }) return@mapNotNull null
            hit(r).with("missing" to ls.filter { l -> names.none { covers(l, it) } }.map { itemName(it) })
        }
        obj("can_make" to found.filter { it.strs("missing").isEmpty() }.map { JsonObject(it - "missing") },
            "almost" to found.filter { it.strs("missing").size in 1..2 }.sortedBy { it.strs("missing").size })
    }

    ai("POST ai/pantry/ideas") {
        val items = body.strs("items").filter { it.isNotBlank() }
        val he = body.s("language") == "he"
        obj("ideas" to items.chunked(3).take(3).map { c ->
            obj("title" to c.joinToString(if (he) " ו" else " & "), "language" to (body.s("language") ?: "en"),
                "kosher_type" to (body.s("kosher") ?: "unknown"), "ai_generated" to true,
                "groups" to listOf(obj("lines" to c.map { obj("text" to it) })),
                "steps" to c.map { obj("text" to if (he) "להכין את ה$it." else "Prepare the $it.") } +
                    obj("text" to if (he) "לבשל הכול יחד ולהגיש." else "Cook it all together and serve."))
        })
    }

    ai("POST ai/dish") {
        val note = body.s("note") ?: bytesText(body.s("image"))
        val similar = search(me, note).take(5)
        val name = note?.lines()?.firstOrNull()?.trim() ?: similar.firstOrNull()?.let { titleOf(it) }.orEmpty()
        val recipe = similar.firstOrNull()?.let { current(it) }?.let { versionIn(it).with("title" to name.ifEmpty { it.s("title") }) }
            ?: note?.let { draftFromText(it, body.s("language")) }
        obj("dish" to obj("name_he" to name, "name_en" to name), "similar" to similar.map(::hit), "recipe" to recipe,
            "uncertain" to (recipe?.let(::uncertain) ?: emptyList()))
    }

    ai("POST ai/plan") {
        val start = LocalDate.parse(body.s("start_date")!!); val end = LocalDate.parse(body.s("end_date")!!)
        val kind = body.s("kind") ?: "week"
        val he = body.s("language") == "he"
        val found = search(me, body.s("request"))
        val pool = (found + all("recipe").values.mapNotNull { view("recipe", it, me) }.filter { !it["published"].isNull() && it !in found })
        val slots = start.datesUntil(end.plusDays(1)).toList().flatMap { d ->
            when {
                kind != "shabbat" -> listOf(d to "dinner")
                d.dayOfWeek == java.time.DayOfWeek.FRIDAY -> listOf(d to "fri_night")
                d.dayOfWeek == java.time.DayOfWeek.SATURDAY -> listOf(d to "shabbat_day", d to "seuda_shlishit")
                else -> listOf(d to "dinner")
            }
        }
        val entries = slots.mapIndexed { i, (d, meal) ->
            val r = pool.getOrNull(i % pool.size.coerceAtLeast(1))
            val course = r?.strs("category_ids")?.firstOrNull()?.let { all("category")[it] }?.s(if (he) "name_he" else "name_en")
            obj("date" to d.toString(), "meal" to meal, "course" to course, "recipe_id" to r?.s("id"), "title" to r?.let(::titleOf),
                "free_text" to if (r == null) body.s("request") else null)
        }
        val warnings = listOfNotNull(
            (if (he) "אין עדיין מתכונים בספרייה" else "No recipes in the library yet").takeIf { pool.isEmpty() },
            (if (he) "חלק מהמנות חוזרות" else "Some dishes repeat").takeIf { pool.isNotEmpty() && pool.size < slots.size },
        )
        obj("proposal" to obj("title" to (body.s("request")?.take(40)?.ifBlank { null } ?: "$kind $start"), "summary" to entries.mapNotNull { it.s("title") }.distinct().joinToString(", "),
            "kind" to kind, "start_date" to start.toString(), "end_date" to end.toString(), "guests" to body.num("guests")?.toInt(), "entries" to entries),
            "warnings" to warnings)
    }
    on("POST ai/plan/apply") {
        val id = newId("plan")
        val entries = body.objs("entries").mapIndexed { i, e ->
            e.only("date", "meal", "recipe_id", "free_text", "servings").with("id" to newId("entry"), "plan_id" to id, "position" to i,
                "free_text" to (e.s("free_text") ?: e.s("title").takeIf { e.s("recipe_id") == null }))
        }
        val p = create("plan", body.only("title", "kind", "start_date", "end_date", "guests").with("id" to id, "owner_id" to me, "sharing" to "private", "entries" to entries))
        obj("plan_id" to id, "plan" to view("plan", p, me))
    }

    /* chat: /ai/chef, per recipe or over the library; threads live in rows "ai_thread" (not synced) */
    fun StubServer.Ctx.chat(threadId: String?, recipeId: String?, prompt: String): JsonObject {
        val r = recipeId?.let { all("recipe")[it] }?.takeIf { view("recipe", it, me) != null }
        val t = threadId?.takeIf { it.isNotEmpty() }?.let { all("ai_thread")[it] }?.takeIf { it.s("user_id") == me }
            ?: obj("id" to newId("thread"), "user_id" to me, "recipe_id" to r?.s("id"), "messages" to emptyList<Any>())
        val v = r?.let(::current)
        val w = words(prompt)
        val answer = if (v != null) {
            val hits = (lines(v).map { it.s("text") } + v.objs("steps").map { it.s("text") }).filterNotNull().filter { l -> w.any { it in l.lowercase() } }
            if (hits.isEmpty()) "${v.s("title")}: ${lines(v).size} ingredients, ${v.objs("steps").size} steps. Nothing in it mentions \"$prompt\"."
            else "${v.s("title")}:\n" + hits.joinToString("\n")
        } else search(me, prompt).take(5).map(::titleOf).let { if (it.isEmpty()) "No recipe in the library matches \"$prompt\"." else "Recipes that fit: " + it.joinToString(", ") }
        val proposal = v?.let { versionIn(it).with("notes" to it.strs("notes") + prompt) }
        val msgs = t.objs("messages") + obj("role" to "user", "text" to prompt) + obj("role" to "assistant", "text" to answer, "proposal" to proposal)
        all("ai_thread")[t.s("id")!!] = t.with("messages" to msgs)
        return obj("id" to t.s("id"), "answer" to answer, "proposal" to proposal, "index" to msgs.size - 1)
    }
    ai("POST ai/chef") {
        val c = chat(body.s("thread_id"), body.s("recipe_id"), body.s("message").orEmpty())
        obj("thread_id" to c.s("id"), "answer" to c.s("answer"), "proposal" to c["proposal"], "message_index" to c.num("index")?.toInt())
    }
    on("GET ai/threads") {
        obj("threads" to all("ai_thread").values.filter { it.s("user_id") == me && it.s("recipe_id") == query["recipe_id"] }.reversed()
            .map { it.only("id", "messages") })
    }
    on("POST ai/chef/apply") {
        val t = all("ai_thread")[body.s("thread_id")]?.takeIf { it.s("user_id") == me } ?: throw StubServer.Fail(404, "not_found", "No thread")
        val p = t.objs("messages").getOrNull(body.num("message_index")?.toInt() ?: -1)?.o("proposal") ?: throw StubServer.Fail(404, "not_found", "No proposal")
        val r = t.s("recipe_id")?.let { all("recipe")[it] }
        val id = if (r != null && roleOf(r, me) in setOf("owner", "editor")) {
            save("recipe", r.s("id")!!, r.with("draft" to version(r.s("id")!!, p, (r.o("published")?.num("version_no")?.toInt() ?: 0) + 1, me))).s("id")
        } else {
            val nid = newId("recipe")
            create("recipe", obj("id" to nid, "owner_id" to me, "source_kind" to "ai_draft", "forked_from_recipe_id" to r?.s("id"),
                "category_ids" to r?.get("category_ids"), "draft" to version(nid, p, 1, me))).s("id")
        }
        obj("recipe_id" to id)
    }

    on("POST voice/wake") {
        val heard = bytesText(body.s("audio")).orEmpty().trim()
        val m = WAKE.find(heard)
        obj("heard" to heard, "wake" to (m != null), "rest" to m?.groupValues?.get(2).orEmpty())
    }

    /* the planner's days: Hebrew date, holidays, parsha, candle lighting and havdalah at the user's place */
    on("GET calendar") {
        val u = user(me)
        val from = LocalDate.parse(query["from"] ?: LocalDate.now().toString())
        val to = LocalDate.parse(query["to"] ?: from.plusDays(6).toString())
        val zone = TimeZone.getTimeZone(u.s("tzid") ?: ZoneId.systemDefault().id)
        val israel = u.bool("in_israel") ?: (u.s("tzid") == "Asia/Jerusalem")
        val fmt = HebrewDateFormatter().apply { isHebrewFormat = (query["language"] ?: u.s("ui_language") ?: "he") == "he" }
        val lat = u.num("latitude"); val lon = u.num("longitude")
        val zc = if (lat != null && lon != null) ZmanimCalendar(GeoLocation(u.s("city") ?: "", lat, lon, zone)) else null
        fun time(d: LocalDate, f: ZmanimCalendar.() -> java.util.Date?) = zc?.let { z ->
            z.calendar = GregorianCalendar(zone).apply { clear(); set(d.year, d.monthValue - 1, d.dayOfMonth) }
            z.f()?.toInstant()?.truncatedTo(ChronoUnit.MINUTES)?.toString()
        }
        obj("days" to from.datesUntil(to.plusDays(1)).toList().map { d ->
            val jc = JewishCalendar(d).apply { inIsrael = israel }
            obj("date" to d.toString(), "hebrew" to fmt.format(jc),
                "candle_lighting" to if (jc.hasCandleLighting()) time(d) { candleLighting } else null,
                "havdalah" to if (jc.isAssurBemelacha && !jc.isTomorrowShabbosOrYomTov) time(d) { tzais } else null,
                "parsha" to fmt.formatParsha(jc).ifEmpty { null },
                "holidays" to listOf(fmt.formatYomTov(jc)).filter { it.isNotEmpty() })
        })
    }
}
