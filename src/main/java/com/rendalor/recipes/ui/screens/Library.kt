/*
 * Builds the home library feed, the per-category browse screen and the recipe search screen, plus
 * the helpers they share for cover photos, category and meal names, and query serialization. Each
 * screen reads state flows from Graph.repo with collectAsState, derives its lists with remember
 * keyed on those values, and recomposes whenever the repo emits. Cover images come from coverMap
 * over the synced posts, and Recipe.coverId prefers a recipe's own chosen cover over that map, so
 * every screen shows the same picture for a recipe. Search filters the synced recipes locally
 * through norm and searchRecipes on every query change, while saving a search and the AI action
 * call the repo in a coroutine and feed their results back through remembered state. Navigation
 * goes through the nav from localNav, using either a recipe id or a route string.
 */
package com.rendalor.recipes.ui.screens

import android.icu.text.DateFormat
import android.icu.util.HebrewCalendar
import android.icu.util.ULocale
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.ViewAgenda
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Category
import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.SavedSearch
import com.rendalor.recipes.ui.common.AuthorTag
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.EmptyState
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.KosherTag
import com.rendalor.recipes.ui.common.RecipeCover
import com.rendalor.recipes.ui.common.RemoteImage
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.StatusLine
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.localNav
import com.rendalor.recipes.ui.common.localSnackbar
import com.rendalor.recipes.ui.common.minutesText
import com.rendalor.recipes.ui.common.subtitleFor
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette
import com.rendalor.recipes.uiPrefs
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive

/** cover photo media id for each recipe: first ready photo of its
 *  newest post. */
fun coverMap(posts: List<Post>): Map<String, String> {
    // the map keeps the first value written per recipe id, so the order in which posts are visited
    // decides the winner.
    val map = HashMap<String, String>()
    // stories and posts not tied to a recipe never supply a cover. Sorting newest first means the
    // first post seen for a recipe is its newest eligible one. For example, if recipe r has post A
    // (older, ready photo m1) and post B (newer, no ready media), B is skipped and A writes m1.
    posts.filter { it.recipe_id != null && it.kind != "story" }
        .sortedByDescending { it.created_at }
        .forEach { p ->
            val m = p.media.firstOrNull { it.status == "ready" }?.id ?: return@forEach
            // the filter above already excluded null recipe ids; the containsKey check keeps the
            // newest post's photo and ignores older ones.
            if (!map.containsKey(p.recipe_id!!)) map[p.recipe_id] = m
        }
    // with no posts the map is empty, and every recipe then falls back to null in coverId unless
    // its current version names a cover.
    return map
}

/**
 * a cover chosen on the current version always wins; the post-derived map is only a fallback, and
 * null means neither exists.
 */
fun Recipe.coverId(covers: Map<String, String>): String? =
    current?.cover_media_id ?: covers[id]

/** the same cover, in the call form the list rows use. */
@JvmName("coverIdOf")
fun coverId(r: Recipe, covers: Map<String, String>): String? = r.coverId(covers)

/**
 * any language code other than "he" gets the English name.
 */
fun categoryName(c: Category, lang: String) =
    if (lang == "he") c.name_he else c.name_en

/**
 * home feed laid out as one LazyColumn: header, optional sync spinner, optional drive banner,
 * today's plan, the meals row, recently added, want to try, the category grid and a footer.
 * Sections with nothing to show are left out of the list entirely rather than rendered empty.
 */
@Composable
fun LibraryScreen() {
    val nav = localNav.current
    val palette = localPalette.current
    val lang = localLang.current
    val repo = Graph.repo
    // each by-delegate reads the flow's current value and recomposes this screen when it changes;
    // firstSyncDone only gates the loading spinner.
    val recipesState = repo.recipes.collectAsState()
    val recipes by recipesState
    val categoriesState = repo.categories.collectAsState()
    val categories by categoriesState
    val posts by repo.posts.collectAsState()
    val mealsState = repo.meals.collectAsState()
    val plans by repo.plans.collectAsState()
    val usersState = repo.usersById.collectAsState()
    val usersById by usersState
    val me by repo.me.collectAsState()
    val notifications by repo.notifications.collectAsState()
    val firstSyncDone by repo.firstSyncDone.collectAsState()

    // recomputed only when the posts list changes, not on every recomposition.
    val covers = remember(posts) { coverMap(posts) }
    // only published, active recipes show in the browse views
    val published = remember(recipes) {
        // both conditions are required, so drafts and recipes with any other status stay out of
        // the browse sections and the footer count.
        recipes.filter { it.published != null && it.status == "active" }
    }
    val latest = remember(published) {
        // sort key is the publish time, then the creation time, then an empty string; as strings
        // compared descending, a recipe with neither time sorts last. take(12) caps the row at
        // twelve cards.
        published.sortedByDescending { it.published?.published_at ?: it.created_at ?: "" }.take(12)
    }
    // LocalDate.toString gives the ISO form year-month-day, and plan entries are matched against
    // it by plain string equality.
    val today = LocalDate.now().toString()
    val todayPlan = remember(plans, recipes, today) {
        // entries from every plan are flattened together, so two plans with an entry for today
        // both appear.
        plans.flatMap { it.entries }.filter { it.date == today }
    }
    // unread means read_at is still null; the count is recomputed on each recomposition.
    val unread = notifications.count { it.read_at == null }
    // drive banner: shown while the member has recipes imported from drive,
    // until dismissed (remembered per user in the ui prefs)
    val ctx = LocalContext.current
    // only recipes imported from drive and owned by the signed-in member count toward the banner.
    val driveImports = remember(recipes, me) {
        recipes.count { it.source_kind == "drive" && it.owner_id == me?.id }
    }
    val myId = me?.id
    val seenKey = "drive_welcome_seen_" + myId
    // keyed on the member id, so switching members re-reads that member's own flag from the ui
    // prefs; the local state mirrors the stored flag so a dismissal hides the banner at once.
    var driveSeen by remember(myId) { mutableStateOf(ctx.uiPrefs().getBoolean(seenKey, false)) }

    // bottom padding keeps the footer clear of whatever sits below the list.
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 32.dp)) {
        item {
            // header: date line and the notifications entry
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 14.dp, top = 10.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the date take the spare width so the notifications action sits
                // at the row's end; hebrewDateLine runs again on every recomposition of this item.
                SerifText(hebrewDateLine(lang), Type.body, modifier = Modifier.weight(1f), color = palette.accent)
                // the unread count appears in the label only when it is above zero.
                TextAction(
                    if (unread > 0) t("התראות ($unread)", "Notifications ($unread)") else t("התראות", "Notifications"),
                    onClick = { nav.navigate("notifications") }
                )
            }
        }

        // nothing to show until the first sync has finished
        // the loader shows only while the first sync is pending and no published recipe is
        // cached yet; once any published recipe is present it is skipped even before sync ends.
        if (!firstSyncDone && published.isEmpty()) item(content = libraryLoadingItem)

        // the banner needs at least one drive import owned by this member and no stored dismissal.
        if (driveImports > 0 && !driveSeen) item {
            Column(modifier = Modifier.padding(20.dp)) {
                Text(
                    t("יש לך $driveImports מתכונים מ-Google Drive.", "You have $driveImports recipes from your Google Drive."),
                    style = Type.bodySmall.copy(color = palette.ink)
                )
                Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextAction(t("לחברר עכשיו", "Bring them in"), onClick = { nav.navigate("import") })
                    Spacer(Modifier.width(18.dp))
                    Text(
                        t("אולי מאוחר יותר", "Maybe later"),
                        style = Type.bodySmall.copy(color = palette.accent),
                        modifier = Modifier.clickable {
                            // the flag is written to the ui prefs before the state flips, so the
                            // banner stays dismissed for this member after a restart; the core-ktx
                            // edit applies the change without blocking.
                            ctx.uiPrefs().edit { putBoolean(seenKey, true) }
                            // flipping the remembered state drops the banner item from the list on
                            // the next recomposition.
                            driveSeen = true
                        }
                    )
                }
            }
        }

        // the Today header and its rows appear only when some plan has an entry dated today.
        if (todayPlan.isNotEmpty()) {
            item { Eyebrow(t("היום", "Today"), Modifier.padding(start = 20.dp, end = 20.dp, top = 20.dp)) }
            // each row reads meal name, then the linked recipe's title or the entry's free text;
            // with no matching recipe the row is not clickable.
            val planRow = LibraryPlanRow(todayPlan, nav, recipesState, lang, palette)
            items(todayPlan.size) { i -> planRow(this, i) }
        }

        // the meals section is always shown: the newest meals, or a first-meal prompt.
        item { LibraryMealsItem(nav, palette, mealsState)(this) }

        // recently added — newest first
        if (latest.isNotEmpty()) {
            item { Eyebrow(t("נוספו לאחרונה", "Added recently"), Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) }
            item { NewestRecipesRow(latest, nav, covers, categoriesState, lang, usersState) }
        }

        // unlike the other sections this draws from all synced recipes, not only published active
        // ones.
        val wantToTry = recipes.filter { it.want_to_try }
        if (wantToTry.isNotEmpty()) {
            item { Eyebrow(t("רוצה לנסות", "Want to try"), Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) }
            item {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    items(wantToTry) { r ->
                        Box(modifier = Modifier.width(140.dp)) {
                            // the fixed-width Box bounds RecipeGridItem, whose cover fills the
                            // available width.
                            RecipeGridItem(r, covers) { nav.navigate(Routes.recipe(r.id)) }
                        }
                    }
                }
            }
        }

        // the Categories header is shown even when there are no categories.
        item { Eyebrow(t("קטגוריות", "Categories"), Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) }
        // categories two per row, in their set order
        val rows = categories.sortedWith(CategoryPositionComparator()).chunked(2)
        val categoryRow = LibraryCategoryRow(rows, published, covers, nav)
        items(rows.size) { i -> categoryRow(this, i) }
        item(content = libraryDividerItem)
        item {
            Column(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // the cook count is the number of entries in usersById, not the number of recipe
                // authors.
                Text(
                    t("${published.size} מתכונים · ${usersById.size} בשלנים", "${published.size} recipes · ${usersById.size} cooks"),
                    color = palette.inkSoft, style = Type.label
                )
                Spacer(Modifier.height(6.dp))
                // the footer always offers a way into search.
                TextAction(t("חיפוש", "Search"), onClick = { nav.navigate("search") })
            }
        }

    }
}

/**
 * date line for the header: Hebrew calendar date in Hebrew, civil date otherwise. Any exception,
 * including from the ICU classes, is caught and yields an empty string, leaving the header blank.
 */
fun hebrewDateLine(lang: String): String {
    // hebrew date from the device clock (android.icu); english gets the civil date
    return try {
        // now is used only by the English branch.
        val now = LocalDate.now()
        if (lang == "he") {
            // setting the calendar explicitly, besides the calendar keyword in the locale, makes
            // the formatter render the Hebrew calendar date; Date() is the current instant.
            val cal = HebrewCalendar()
            DateFormat.getDateInstance(
                DateFormat.LONG,
                ULocale("he_IL@calendar=hebrew")
            ).apply { calendar = cal }.format(Date())
        } else {
            // the pattern gives weekday name, day number and month name with no year, using UK
            // English names.
            now.format(DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.UK))
        }
    } catch (e: Throwable) {
        ""
    }
}

/** display name of a meal slot in the given language */
fun mealName(meal: String, lang: String): String = when (meal) {
    "breakfast" -> tr(lang, "בוקר", "Breakfast")
    "brunch" -> tr(lang, "בראנץ'", "Brunch")
    "lunch" -> tr(lang, "צהריים", "Lunch")
    "shabbat_day" -> tr(lang, "סעודת יום", "Shabbos day")
    "fri_night" -> tr(lang, "ליל שבת", "Friday night")
    "dinner" -> tr(lang, "ערב", "Dinner")
    "seuda_shlishit" -> tr(lang, "סעודה שלישית", "Seudah shlishis")
    else -> tr(lang, "אחר", "Other")
}

/** a meal's type in the UI language; empty when the meal has none */
@Composable
fun mealMealTypeLabel(type: String?): String = type?.let { mealName(it, localLang.current) } ?: ""

/**
 * tile for one category: a photo when a cover id is given, otherwise a framed placeholder showing
 * the name in both languages; the name and recipe count sit below.
 */
@Composable
fun CategoryTile(
    c: Category,
    count: Int,
    cover: String?,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val palette = localPalette.current
    val lang = localLang.current
    Column(
        modifier = modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.Start
    ) {
        // the 1.25 aspect ratio fixes the tile's height from its width, and paperDeep shows behind
        // the image or placeholder.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.25f)
                .clip(RoundedCornerShape(2.dp))
                .background(palette.paperDeep)
        ) {
            if (cover != null) {
                // "medium" is the size variant handed to RemoteImage.
                RemoteImage(cover, "medium", Modifier.fillMaxSize())
            } else {
                // the border is drawn inside an 8dp inset, and the Column below is stacked on top
                // of it by the Box.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp)
                        .border(0.8.dp, palette.stone)
                )
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    SerifText(categoryName(c, lang), Type.heading, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(4.dp))
                    SerifText(
                        categoryName(c, if (lang == "he") "en" else "he"),
                        Type.bodySmall,
                        color = palette.inkSoft,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // the name goes under the tile only when there is a photo, since the placeholder
            // already shows it; the Spacer keeps the count at the row's end either way.
            if (cover != null) SerifText(
                categoryName(c, lang),
                Type.cardTitle,
                modifier = Modifier.weight(1f),
                maxLines = 1
            ) else Spacer(Modifier.weight(1f))
            Text(count.toString(), color = palette.inkSoft, style = Type.label)
        }
    }
}

@Composable
fun RecipeRow(r: Recipe, covers: Map<String, String>, onClick: () -> Unit) {
    // list row for one recipe: thumbnail, title, optional subtitle, author, total time and kosher
    // tag, plus a Draft label for the owner.
    val palette = localPalette.current
    val lang = localLang.current
    // the row collects usersById itself, so callers pass only the recipe and covers.
    val usersById by Graph.repo.usersById.collectAsState()
    // a recipe with no current version draws nothing, leaving an empty list item.
    val c = r.current ?: return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // fixed 64 by 78dp thumbnail, about the same 0.8 shape as the grid covers.
        RecipeCover(c, r.coverId(covers), Modifier.size(64.dp, 78.dp).clip(RoundedCornerShape(2.dp)), thumb = true)
        Spacer(Modifier.width(16.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            SerifText(c.titleFor(lang), Type.cardTitle, maxLines = 2)
            c.subtitleFor(lang)?.let {
                SerifText(it, Type.bodySmall, color = palette.inkSoft, maxLines = 1)
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                AuthorTag(usersById[r.owner_id])
                // when minutesText yields null the separator and time are omitted.
                minutesText(c.totalMinutes, lang)?.let {
                    Text(
                        "  ·  " + it,
                        color = palette.inkSoft, style = Type.label
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            // the second argument is whether anyone has reviewed the kosher status, not who did.
            KosherTag(c.kosher_type, c.kosher_reviewed_by != null, c.contains_fish)
        }
        // Draft shows only when a draft exists and the current member's role on the recipe is
        // owner.
        if (r.draft != null && r.my_role == "owner") {
            Text(t("טיוטה", "Draft"), color = palette.accent, style = Type.label)
        }
    }
}

/** grid cell: cover, title (when there is a cover photo) and author */
@Composable
fun RecipeGridItem(r: Recipe, covers: Map<String, String>, onClick: () -> Unit) {
    // the grid cell reads usersById directly so it needs no extra parameters.
    val usersById by Graph.repo.usersById.collectAsState()
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top
    ) {
        RecipeCover(
            r.current, r.coverId(covers),
            Modifier.fillMaxWidth().aspectRatio(0.8f).clip(RoundedCornerShape(2.dp)),
            thumb = true
        )
        Spacer(Modifier.height(6.dp))
        // coverId is evaluated a second time here; a null result hides the title and leaves only
        // the cover and the author.
        if (r.coverId(covers) != null) {
            SerifText(
                r.current?.titleFor(localLang.current) ?: "",
                Type.cardTitle.copy(fontSize = 15.sp),
                maxLines = 2
            )
        }
        // AuthorTag receives null when the owner is unknown.
        AuthorTag(usersById[r.owner_id])
    }
}

@Composable
fun CategoryScreen(id: String) {
    // recipes of one category as a two-column grid or a list, switchable from the top bar.
    val nav = localNav.current
    val lang = localLang.current
    val repo = Graph.repo
    val recipes by repo.recipes.collectAsState()
    val categories by repo.categories.collectAsState()
    val posts by repo.posts.collectAsState()
    val covers = remember(posts) { coverMap(posts) }
    // category is null when the id is unknown; the top bar then gets a null title while the recipe
    // list still filters by the id.
    val category = categories.find { it.id == id }
    // grid (covers) by default; toggle to the list
    var grid by rememberSaveable { mutableStateOf(true) }
    // rebuilt on every recomposition; it keeps only published active recipes in this category,
    // sorted by title in the current language, with a missing title sorting first.
    val list = recipes
        .filter { it.published != null && it.status == "active" && id in it.category_ids }
        .sortedBy { it.current?.titleFor(lang) }

    Column(modifier = Modifier.fillMaxSize()) {
        TopBar(
            category?.let { categoryName(it, lang) },
            onBack = { nav.popBackStack() },
            actions = {
                IconAction(
                    if (grid) Icons.Outlined.ViewAgenda else Icons.Outlined.GridView,
                    t("תצוגה", "View"),
                    onClick = { grid = !grid }
                )
            }
        )
        // shown above the recipes whether or not any match.
        CategoryIdeas(id)
        if (list.isEmpty()) {
            EmptyState(t("עוד אין כאן מתכונים", "No recipes here yet"))
        } else if (grid) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // keying by recipe id keeps each item's state with its recipe when the sort order
                // changes; ids are expected to be unique within the list. Each recipe takes one cell.
                val cell = CategoryGridItemContent(list, covers, nav)
                items(
                    list.size,
                    key = CategoryGridKey({ it.id }, list),
                    span = CategoryGridSpan({ _, _ -> GridItemSpan(1) }, list),
                    contentType = CategoryGridContentType(CategoryGridDefaultKey, list)
                ) { i -> cell(this, i) }
            }
        } else {
            LazyColumn {
                // same key as the grid, so switching views does not mix up item identity.
                val row = CategoryRowItemContent(list, covers, nav)
                items(
                    list.size,
                    key = CategoryRowKey({ it.id }, list),
                    contentType = CategoryRowContentType(CategoryRowDefaultKey, list)
                ) { i -> row(this, i) }
            }
        }
    }
}

// ─────────────────────────── search ──────────────────────────────────────
// deterministic local token search; the AI action hands the free text to
// the repo and lists the recipes it returns.

fun SearchQuery.toJson(): String {
    // hand-built JSON object: "text" is always written, the other keys only when set, and "pesach"
    // only when true. maxMinutes is appended unquoted as a number, for example ,"max_minutes":30;
    // string values go through Repo.q.
    val sb = StringBuilder("{")
    sb.append("\"text\":").append(Repo.q(text))
    if (kosher != null) sb.append(",\"kosher\":").append(Repo.q(kosher))
    if (maxMinutes != null) sb.append(",\"max_minutes\":").append(maxMinutes)
    if (author != null) sb.append(",\"author\":").append(Repo.q(author))
    if (lovedBy != null) sb.append(",\"loved_by\":").append(Repo.q(lovedBy))
    if (category != null) sb.append(",\"category\":").append(Repo.q(category))
    if (pesach) sb.append(",\"pesach\":true")
    sb.append("}")
    return sb.toString()
}

fun SavedSearch.toQuery(): SearchQuery {
    // missing keys and values that are not JSON primitives both give null.
    fun s(k: String) = (query[k] as? JsonPrimitive)?.content
    // keys mirror those written by toJson, so a saved query comes back with the same filters; an
    // unparseable max_minutes becomes null, and pesach is set only when its content is exactly
    // "true".
    return SearchQuery(
        text = s("text") ?: "",
        kosher = s("kosher"),
        maxMinutes = s("max_minutes")?.toIntOrNull(),
        author = s("author"),
        category = s("category"),
        pesach = s("pesach") == "true",
        lovedBy = s("loved_by")
    )
}

/** nikud-insensitive, lowercase normalization */
private fun norm(s: String) = s.lowercase()
    .replace(Regex("[\\u0591-\\u05C7]"), "")
    .replace(Regex("[^\\p{L}\\p{N} ]"), " ")
    .let {
        // final hebrew letters folded to base forms so ערך matches ערכים
        it.replace('ך', 'כ').replace('ם', 'מ').replace('ן', 'נ').replace('ף', 'פ').replace('ץ', 'צ')
    }

/** deterministic local search over the synced recipe set */
fun searchRecipes(
    all: List<Recipe>,
    q: SearchQuery,
    categories: List<Category>,
    includeDrafts: Boolean
): List<Recipe> {
    // query words come from the normalized text split on spaces; one-letter pieces and the empty
    // strings left by repeated spaces are dropped, so "a  bread" yields just "bread". Empty text
    // leaves no words, and only the filters apply.
    val words = norm(q.text).split(" ").filter { it.length > 1 }
    return all
        .filter { r ->
            val c = r.current ?: return@filter false
            // with includeDrafts false only recipes that have a published record pass.
            if (!includeDrafts && r.published == null) return@filter false
            if (q.kosher != null && c.kosher_type != q.kosher) return@filter false
            // a recipe with no total time counts as Int.MAX_VALUE, so it fails any time limit.
            if (q.maxMinutes != null && (c.totalMinutes ?: Int.MAX_VALUE) > q.maxMinutes) return@filter false
            if (q.author != null && r.owner_id != q.author) return@filter false
            // lovedBy must be one of the recipe's liked_by ids.
            if (q.lovedBy != null && q.lovedBy !in r.liked_by) return@filter false
            if (q.category != null && q.category !in r.category_ids) return@filter false
            // the pesach filter accepts only the exact value "yes".
            if (q.pesach && c.pesach != "yes") return@filter false
            if (words.isNotEmpty()) {
                // the searchable text joins title, alternate title, both names of each known
                // category, every ingredient item and the member's own note, and goes through norm
                // just like the query so nikud, punctuation and final letters do not block a
                // match.
                val hay = norm(buildString {
                    append(c.title).append(' ').append(c.title_alt ?: "")
                    append(' ').append(r.category_ids.mapNotNull { id ->
                        categories.find { it.id == id }?.let { "${it.name_en} ${it.name_he}" }
                    }.joinToString(" "))
                    append(' ').append(c.groups.joinToString(" ") { g -> g.lines.joinToString(" ") { ln -> ln.item } })
                    append(' ').append(r.my_note ?: "")
                })
                // every word must match (AND). A word longer than three characters also matches
                // with its last character removed: "eggs" matches text containing "egg", but "egg"
                // is not shortened.
                words.all { w -> hay.contains(w) || (w.length > 3 && hay.contains(w.dropLast(1))) }
            } else true
        }
        .sortedWith(compareBy({ -words.count { w -> norm(it.current?.title ?: "").contains(w) } },
            { it.current?.title }))
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SearchScreen(author: String? = null) {
    // search screen: a text field, person filters, saved searches, save and AI actions, then AI
    // hits above the local results.
    val nav = localNav.current
    val palette = localPalette.current
    val lang = localLang.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    val recipesState = repo.recipes.collectAsState()
    val recipes by recipesState
    val categories by repo.categories.collectAsState()
    val usersState = repo.usersById.collectAsState()
    val usersById by usersState
    val savedSearches by repo.savedSearches.collectAsState()
    val posts by repo.posts.collectAsState()
    val covers = remember(posts) { coverMap(posts) }

    // the optional initial argument seeds the author filter, not the search text.
    val queryState = remember { mutableStateOf(SearchQuery(author = author)) }
    var query by queryState
    // null means no AI results are shown; a list holds recipe ids in the order the server returned
    // them.
    val aiHitsState = remember { mutableStateOf<List<String>?>(null) }
    var aiHits by aiHitsState
    val aiBusyState = remember { mutableStateOf(false) }
    var aiBusy by aiBusyState
    val aiMessageState = remember { mutableStateOf<String?>(null) }
    var aiMessage by aiMessageState

    // focus the field unless the screen was opened with an author filter
    val focusRequester = remember { FocusRequester() }
    // runs once on entry; runCatching ignores a failed focus request.
    LaunchedEffect(Unit) {
        if (query.author == null) runCatching { focusRequester.requestFocus() }
    }

    // drafts included here
    val results = remember(recipes, query, categories) {
        // unlike the library this search includes drafts; it reruns when recipes, categories or
        // the query value change.
        searchRecipes(recipes, query, categories, includeDrafts = true)
    }

    val snackbar = localSnackbar.current
    Column(modifier = Modifier.fillMaxSize()) {
        TopBar(onBack = { nav.popBackStack() }, actions = {})
        Row(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(2.dp))
                .border(0.8.dp, palette.stone, RoundedCornerShape(2.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Outlined.Search, null, Modifier.size(20.dp), tint = palette.inkSoft)
            Spacer(Modifier.width(10.dp))
            val field = Modifier.weight(1f)
            Box(modifier = field) {
                // the hint sits under the field in the Box and shows only while the text is empty.
                if (query.text.isEmpty()) Text(
                    t("מה מחפשים?", "What are you looking for?"),
                    color = palette.inkSoft, style = Type.body
                )
                BasicTextField(
                    value = query.text,
                    onValueChange = { query = query.copy(text = it); aiHits = null },
                    singleLine = true,
                    textStyle = Type.body.copy(color = palette.ink),
                    cursorBrush = SolidColor(palette.accent),
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                )
            }

        }

        Spacer(Modifier.height(12.dp))
        // active person filters; tapping one clears it
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(horizontal = 20.dp)
        ) {
            // the chip label is blank when the user is not in usersById; tapping it clears that
            // filter only.
            query.author?.let { a ->
                Chip(usersById[a]?.display_name ?: "", selected = true, onClick = {
                    query = query.copy(author = null)
                })
            }
            query.lovedBy?.let { id ->
                Chip("\u2764 " + (usersById[id]?.display_name ?: ""), selected = true, onClick = {
                    query = query.copy(lovedBy = null)
                })
            }
        }
        // kosher, time, pesach and author chips, then one loved-by chip per person who loved a
        // recipe; tapping sets a filter, tapping again clears it
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)
        ) {
            SearchFilterChips(usersState, queryState)
            SearchUserChips(usersState, recipesState, queryState)
        }

        // saved searches — one tap fills the query
        if (savedSearches.isNotEmpty() && query == SearchQuery()) {
            Spacer(Modifier.height(16.dp))
            Eyebrow(t("חיפושים שמורים", "Saved searches"), Modifier.padding(horizontal = 20.dp))
            Spacer(Modifier.height(8.dp))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(horizontal = 20.dp)
            ) {
                // choosing a saved search replaces the whole query, including any existing
                // filters.
                savedSearches.forEach { s ->
                    Chip(s.name, selected = false, onClick = {
                        query = s.toQuery()
                    })
                }
            }
        }

        Spacer(Modifier.height(10.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)
        ) {
            StatusLine(t("${results.size} מתכונים", "${results.size} recipes"),
                modifier = Modifier.padding(horizontal = 8.dp).weight(1f))
            // save the current query, named after its text or its filters
            if (query != SearchQuery()) {
                TextAction(t("שמירת החיפוש", "Save search"), onClick = {
                    val name = query.text.ifBlank {
                        listOfNotNull(
                            query.kosher,
                            query.maxMinutes?.let { "\u2264$it" },
                            query.author?.let { usersById[it]?.display_name },
                            query.lovedBy?.let { "\u2764 " + (usersById[it]?.display_name ?: "") }
                        ).joinToString(" \u00b7 ")
                    }.ifBlank { "\u2026" }
                    scope.launch { saveSearch(repo, name, queryState, snackbar, lang) }
                })
            }

            // AI natural-language search
            if (query.text.length >= 3) {
                TextAction(
                    t("חיפוש במשמעות", "Ask AI"),
                    onClick = {
                        aiBusy = true
                        aiMessage = null
                        // success replaces aiHits with the returned ids; a failure shows its error
                        // text, and aiBusy is cleared after either outcome.
                        scope.launch { SearchAiRequest(repo, queryState, aiHitsState, lang, aiMessageState, aiBusyState)() }
                    }
                )
            }
        }
        // hairline closes the search area, results below unbordered
        Hairline(Modifier.padding(horizontal = 20.dp))

        LazyColumn(modifier = Modifier.weight(1f)) {
            if (aiBusy) item {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        color = localPalette.current.accent,
                        strokeWidth = 1.5.dp,
                        modifier = Modifier.size(22.dp)
                    )
                }
            }
            aiMessage?.let { msg ->
                item { SearchStatusItem(msg)(this) }
            }
            // copied into a local val so the null check allows smart casting inside the list
            // builder.
            val hits = aiHits
            if (hits != null) {
                item {
                    Eyebrow(t("לפי הכוונה", "Matching what you meant"), Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
                }
                val byId = recipes.associateBy { it.id }
                // ids that are not in the synced recipes are dropped, and the AI order is kept.
                val hitRecipes = hits.mapNotNull { byId[it] }
                // the "ai" prefix keeps these keys distinct from the local results below, where
                // the same recipe can appear again in this LazyColumn.
                items(hitRecipes, key = { "ai" + it.id }) { r ->
                    RecipeRow(r, covers) { nav.navigate(Routes.recipe(r.id)) }
                }
                item { Hairline(Modifier.padding(horizontal = 20.dp)) }
            }
            // the empty state shows only when the local search found nothing and no AI list is
            // present.
            if (results.isEmpty() && aiHits == null) item {
                EmptyState(t("לא נמצאו מתכונים", "No recipes found"))
            }
            // local results always follow, below any AI hits.
            items(results, key = { it.id }) { r ->
                RecipeRow(r, covers) { nav.navigate(Routes.recipe(r.id)) }
            }
        }
        }
}
