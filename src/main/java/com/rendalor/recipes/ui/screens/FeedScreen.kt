/*
 * Builds the home feed from the repository's flows and lays it out as one lazy list: FeedScreen
 * collects posts, recipes, users, the viewer and lives, asks feedItems for the entries of the
 * chosen part, and stacks the stories row, the lives row, a sticky header and the entries. The
 * part's order lives in uiPrefs under "feed_order_<part>"; toggleOrder flips it and renews the
 * seed, and because order and seed key the remembered entry list, the list is rebuilt.
 * toggleReaction changes the local copy of a post and queues the request. The remaining
 * composables draw the post, reaction, recipe and memory cards that the entries resolve to.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.VolumeOff
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Shuffle
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.Reaction
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import com.rendalor.recipes.data.json
import com.rendalor.recipes.ui.common.AuthorTag
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.RecipeCover
import com.rendalor.recipes.ui.common.RemoteImage
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.subtitleFor
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.uiPrefs
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** How many times the feed goes round its content before it ends. */
private const val ROUNDS = 3

/**
 * Home tab "feed": the stories row and the lives on air above the sticky kitchen/recipes switch,
 * then the chosen part, mounted 20 entries at a time.
 */
@Composable
@OptIn(ExperimentalFoundationApi::class)
fun FeedScreen() {
    val nav = LocalNav.current
    val p = LocalPalette.current
    val lang = LocalLang.current
    val context = LocalContext.current
    val snackbar = LocalSnackbar.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    val posts = repo.posts.collectAsState()
    val recipes by repo.recipes.collectAsState()
    val recipesById = repo.recipesById.collectAsState()
    val users = repo.usersById.collectAsState()
    val me = repo.me.collectAsState()
    val lives by repo.lives.collectAsState()
    // rememberSaveable keeps the chosen tab across configuration changes; part is the enum name in
    // lower case, so Kitchen gives "kitchen" and the key "feed_order_kitchen".
    val tab = rememberSaveable { mutableStateOf(FeedTab.Kitchen) }
    val part = tab.value.name.lowercase()
    // Each part keeps the order last chosen for it; a Mixed part is shuffled anew on every visit.
    val order = remember(part) {
        mutableStateOf(FeedOrder.valueOf(uiPrefs(context).getString("feed_order_$part", null) ?: FeedOrder.Latest.name))
    }
    // The millisecond clock at the first composition for this part; toggleOrder replaces it, and
    // feedItems uses it only in Mixed order.
    val seed = remember(part) { mutableLongStateOf(System.currentTimeMillis()) }
    // Reset to 20 whenever the part changes, because part is the remember key.
    val limit = remember(part) { mutableIntStateOf(20) }
    // One flag for every video in the feed, starting muted; it has no key, so it survives a tab
    // switch.
    val muted = remember { mutableStateOf(true) }
    // Holds the string handed to CommentsSheet at the bottom; null means no sheet is open.
    val commentsFor = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    // A change to any of the six keys rebuilds the whole list, for example limit going from 20 to
    // 40.
    val items = remember(tab.value, posts.value, recipes, order.value, seed.longValue, limit.intValue) {
        feedItems(tab.value, posts.value, recipes, order.value, seed.longValue, limit.intValue)
    }
    // The video that plays is the one with the most of its height on screen.
    val activeVideo = remember(listState) {
        // derivedStateOf makes readers update only when the chosen key changes, not on every
        // scroll frame. Visible height is clipped to the viewport: with a viewport of 0..800, an
        // item at offset -100 of size 500 shows min(400,800)-max(-100,0)=400, and one at 400 of
        // size 500 shows 800-400=400; on a tie maxByOrNull keeps the first, the upper one.
        derivedStateOf {
            val info = listState.layoutInfo
            info.visibleItemsInfo.filter { (it.key as? String)?.startsWith("v:") == true }
                .maxByOrNull { minOf(it.offset + it.size, info.viewportEndOffset) - maxOf(it.offset, info.viewportStartOffset) }
                ?.key as String?
        }
    }
    FeedLoadMoreCollector(listState, items, limit)
    // Stories by author; the others' row puts the authors with unseen stories first.
    val stories = posts.value.filter { it.kind == "story" }.sortedBy { it.created_at }.groupBy { it.author_id }.toList()
    // Booleans sort false before true, so authors with any unseen story come first; sortedBy is
    // stable, so within each half the author order from the grouping is kept.
    val others = stories.filter { it.first != me.value?.id }.sortedBy { (_, s) -> s.all { it.viewed } }
    val onAir = lives.filter { it.state != "ended" }

    LazyColumn(Modifier.fillMaxSize().background(p.paper), listState) {
        // These fixed keys share the LazyColumn with the entries' own keys such as "r:7#2", so an
        // entry key must never equal "stories", "lives", "header", "empty" or "end".
        item(key = "stories") {
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The viewer's own bubble gets all story groups and the viewer, while the others'
                // items get the reordered list and their index.
                item(key = "mine") { StoriesRowItem(stories, nav, me.value, p) }
                items(others.size, key = { others[it].first }) { StoriesRowItem(others, it, nav, users.value, p) }
            }
        }
        if (onAir.isNotEmpty()) item(key = "lives") {
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // FeedLiveItem returns a function, which is called here with the item scope and
                // the index.
                items(onAir.size, key = { onAir[it].id }) { FeedLiveItem(onAir, nav, users, me)(this, it) }
            }
        }
        stickyHeader(key = "header") {
            // The header receives everything toggleOrder takes, along with the tab holder.
            with(FeedStickyHeader(p, order, seed, context, part, scope, listState, snackbar, lang, tab)) { Content() }
        }
        items(items.size, FeedItemKey({ (it as FeedItem).key }, items), FeedItemContentType(FeedDefaultKey, items)) {
            FeedItemsContent(items, muted, users, recipesById, me, activeVideo, commentsFor, posts, p, order)(this, it)
        }
        // An empty list comes from feedItems only when the chosen part has no content at all.
        if (items.isEmpty()) {
            item(key = "empty") { FeedEmptyItem(nav, tab).invoke(this) }
        } else if (items.size < limit.intValue) {
            // Fewer entries than asked for: every round is out.
            item(key = "end") { FeedEndOfList(scope, listState, p).invoke(this) }
        }
    }
    // The sheet is drawn outside the list, and its dismiss callback clears commentsFor, which
    // removes it.
    commentsFor.value?.let { CommentsSheet(it) { commentsFor.value = null } }
}

/**
 * The entries of [tab], at most [limit]: its content round after round, [ROUNDS] times, newest
 * first in Latest order or shuffled anew each round from [seed] in Mixed order, with a divider
 * between rounds. The kitchen is the posts; the recipes part is the published recipes, one
 * featured then a pair, with a memory after each group in the first round: a recipe someone made.
 */
internal fun feedItems(tab: FeedTab, posts: List<Post>, recipes: List<Recipe>, order: FeedOrder, seed: Long, limit: Int): List<FeedItem> {
    // Stories are left to the row at the top; everything else in the kitchen is newest first.
    val kitchen = posts.filter { it.kind != "story" }.sortedByDescending { it.created_at }
    // A recipe counts as published when it has a published record and status "active"; it is
    // ordered by publish time, falling back to creation time.
    val published = recipes.filter { it.published != null && it.status == "active" }
        .sortedByDescending { it.published?.published_at ?: it.created_at }
    // Keeps the published order; a recipe qualifies when any "made_it" post points at it.
    val memories = published.filter { r -> posts.any { it.recipe_id == r.id && it.kind == "made_it" } }
    // Only the chosen part is checked, and returning early means no lone round dividers.
    if (if (tab == FeedTab.Kitchen) kitchen.isEmpty() else published.isEmpty()) return emptyList()
    val out = ArrayList<FeedItem>()
    for (round in 0 until ROUNDS) {
        // The limit is checked only at the start of a round, so a round may overshoot and the
        // final take trims it. With limit 20 and 15 posts: round 0 gives 15, round 1 adds a
        // divider and 15 for 31, round 2 breaks. With 5 posts: 5+1+5+1+5=17, which is under 20, so
        // FeedScreen shows the end item.
        if (out.size >= limit) break
        // Dividers come before rounds 1 and 2 only, so there are at most two.
        if (round > 0) out += RoundDivider(round)
        // One generator per round, seeded from seed+round, so each round shuffles differently, yet
        // rebuilding with a larger limit repeats the same order and the entries already on screen
        // stay put.
        val random = Random(seed + round)
        if (tab == FeedTab.Kitchen) {
            (if (order == FeedOrder.Mixed) kitchen.shuffled(random) else kitchen).mapTo(out) { PostItem(it, round) }
        } else {
            (if (order == FeedOrder.Mixed) published.shuffled(random) else published).chunked(3).forEachIndexed { i, group ->
                out += FeedRecipeItem(group[0], round)
                if (group.size == 3) out += RecipePair(group[1], group[2], round)
                else group.drop(1).mapTo(out) { FeedRecipeItem(it, round) }
                // Memory i follows group i and appears in round 0 only; memories beyond the number
                // of groups are never shown.
                if (round == 0) memories.getOrNull(i)?.let { out += MemoryItem(it) }
            }
        }
    }
    // Trims the overshoot of the last round, so the result never exceeds limit.
    return out.take(limit)
}

/**
 * Sets the viewer's reaction [key] on the post, or takes it back when it is already theirs. It
 * shows at once and reaches the server through the outbox.
 */
internal fun toggleReaction(post: Post, meId: String?, key: String) {
    // With no signed-in viewer nothing changes locally or remotely.
    if (meId == null) return
    val repo = Graph.repo
    // The viewer keeps at most one reaction: everyone else's stay, and the viewer's is removed or
    // replaced. If it is "love" and key is "love", it is removed; with any other key it becomes
    // that key.
    val others = post.reactions.filter { it.user_id != meId }
    val mine = post.reactions.firstOrNull { it.user_id == meId }?.reaction
    val now = if (mine == key) others else others + Reaction(post.id, meId, key)
    // The lambda stores a copy of the post, with the new reaction list, under ("post", id), and
    // that local copy is what the feed shows next.
    repo.enqueue("POST", "/posts/${post.id}/reactions", "{\"reaction\":${Repo.q(key)}}", "reaction") {
        repo.putLocal("post", post.id, json.encodeToJsonElement(Post.serializer(), post.copy(reactions = now)))
    }
}

/** Flips the part's order, keeps it for the next visit, and goes back to the top with a word. */
internal fun toggleOrder(
    context: Context,
    part: String,
    scope: CoroutineScope,
    order: MutableState<FeedOrder>,
    seed: MutableLongState,
    listState: LazyListState,
    snackbar: SnackbarHostState,
    lang: String,
) {
    // Only two orders are handled: Mixed goes to Latest and anything else goes to Mixed.
    order.value = if (order.value == FeedOrder.Mixed) FeedOrder.Latest else FeedOrder.Mixed
    // A new seed gives a fresh shuffle, and since it keys the remembered entry list, FeedScreen
    // rebuilds the entries.
    seed.longValue = System.currentTimeMillis()
    // apply() writes in the background; the in-memory state has already changed above.
    uiPrefs(context).edit().putString("feed_order_$part", order.value.name).apply()
    // The coroutine reads order.value after it was flipped, so the message matches the new order.
    scope.launch {
        listState.scrollFeedToTopOnRefresh()
        // SnackbarHostState shows one message at a time and queues the rest, so the current one is
        // dismissed first and the new word shows at once.
        snackbar.currentSnackbarData?.dismiss()
        snackbar.showSnackbar(if (order.value == FeedOrder.Mixed) tr(lang, "סדר אקראי", "Random order") else tr(lang, "לפי הסדר, החדשים קודם", "In order, newest first"))
    }
}

/** One half of the sticky header's switch: ink-filled while selected. */
@Composable
internal fun PartTab(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val p = LocalPalette.current
    // RoundedCornerShape(50) is in percent, which makes a pill; clipping before background and
    // clickable keeps both the fill and the ripple inside it.
    Box(
        modifier.clip(RoundedCornerShape(50)).background(if (selected) p.ink else Color.Transparent)
            .clickable(onClick = onClick).padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = if (selected) p.paper else p.inkSoft, style = Type.label, maxLines = 1)
    }
}

/** The shuffle toggle, in the accent while the order is mixed. */
@Composable
internal fun ShuffleSign(on: Boolean, onClick: () -> Unit) {
    val p = LocalPalette.current
    IconAction(Icons.Outlined.Shuffle, t("ערבוב", "Shuffle"), if (on) p.accent else p.inkSoft, onClick)
}

/** An author's round bubble: the newest story's picture, or the avatar; an accent ring while unseen. */
@Composable
internal fun StoryRing(user: User?, posts: List<Post>?, unseen: Boolean, modifier: Modifier = Modifier) {
    val p = LocalPalette.current
    // FeedScreen hands over each author's posts oldest first, so the last is the newest story;
    // with no posts or no media the avatar is shown.
    val cover = posts?.lastOrNull()?.media?.firstOrNull()?.id
    // Order matters: a 2dp ring, then a 4dp gap inside it, then content clipped to a circle.
    Box(
        modifier.border(2.dp, if (unseen) p.accent else p.stone, CircleShape).padding(4.dp).clip(CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (cover != null) RemoteImage(cover, "thumb", Modifier.fillMaxSize()) else Avatar(user, 60.dp)
    }
}

/** A live in the lives row: its host, title and time; tap to join. */
@Composable
internal fun LiveCard(title: String, host: User?, subtitle: String?, onClick: () -> Unit) {
    val p = LocalPalette.current
    Row(
        Modifier.width(260.dp).clip(RoundedCornerShape(3.dp)).background(p.paperDeep).clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(host, 40.dp, border = true)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Eyebrow(t("לייב", "Live"), color = p.accent)
            SerifText(title, Type.cardTitle, maxLines = 1)
            if (subtitle != null) Text(subtitle, color = p.inkSoft, style = Type.label, maxLines = 1)
        }
    }
}

/**
 * A post in the feed: author, media (a video plays while [active]; photos page sideways), the
 * reaction (tap; double-tap on the media loves, a long press picks another), comments, caption
 * and the linked recipe.
 */
@Composable
internal fun FeedPost(
    post: Post,
    users: Map<String, User>,
    recipe: Recipe?,
    me: User?,
    active: Boolean,
    muted: Boolean,
    onToggleMute: () -> Unit,
    onComment: () -> Unit,
) {
    val nav = LocalNav.current
    val p = LocalPalette.current
    val lang = LocalLang.current
    val author = users[post.author_id]
    // The viewer's reaction, or "" for none.
    val mine = post.reactions.firstOrNull { it.user_id == me?.id }?.reaction ?: ""
    // Each change of the count restarts the effect below; the initial 0 plays nothing. The heart's
    // alpha is snapped to 1 and faded to 0 over 700ms.
    val burst = remember { mutableIntStateOf(0) }
    val heart = remember { Animatable(0f) }
    LaunchedEffect(burst.intValue) {
        if (burst.intValue > 0) {
            heart.snapTo(1f)
            heart.animateTo(0f, tween(700))
        }
    }
    Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
        Row(Modifier.padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Avatar(author, 34.dp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(author?.display_name.orEmpty(), color = p.ink, style = Type.label)
                Text(ago(post.created_at, lang), color = p.inkSoft, style = Type.bodySmall)
            }
            PostMenu(post, me)
        }
        Spacer(Modifier.height(8.dp))
        Box(
            Modifier.fillMaxWidth().aspectRatio(if (post.isVideo) 0.8f else 1f)
                .pointerInput(post, mine) { detectFeedPostTaps(mine, post, me, burst, nav) },
        ) {
            if (post.isVideo) {
                VideoPlayer(post.media.first().id, Modifier.fillMaxSize(), active = active, muted = muted)
                // The play badge shows only while this video is not the active one.
                androidx.compose.animation.AnimatedVisibility(!active, Modifier.align(Alignment.Center), content = PlayBadge.content)
                Box(Modifier.align(Alignment.BottomEnd)) {
                    IconAction(
                        if (muted) Icons.AutoMirrored.Outlined.VolumeOff else Icons.AutoMirrored.Outlined.VolumeUp,
                        t("קול", "Sound"), Color.White, onToggleMute,
                    )
                }
            } else {
                // The page count is read from the media list through the lambda.
                HorizontalPager(rememberPagerState { post.media.size }, Modifier.fillMaxSize()) { FeedMediaPage(post.media, it) }
            }
            // The heart stays invisible at alpha 0 until a burst runs.
            Icon(Icons.Filled.Favorite, null, Modifier.align(Alignment.Center).size(96.dp).alpha(heart.value), tint = Color.White)
        }
        Row(Modifier.padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            ReactionButton(post, me, p.ink)
            IconAction(Icons.Outlined.ChatBubbleOutline, t("תגובות", "Comments"), p.ink, onComment)
            // The comment count is shown only when there is at least one comment.
            if (post.comments.isNotEmpty()) Text("${post.comments.size}", color = p.inkSoft, style = Type.label)
        }
        post.caption?.let { Text(it, Modifier.padding(horizontal = 16.dp), color = p.ink, style = Type.body) }
        if (recipe != null) {
            // With no current version the link text is empty but still clickable.
            Text(
                recipe.current?.let { titleFor(it, lang) }.orEmpty(),
                Modifier.clickable { nav.navigate(Routes.recipe(recipe.id)) }.padding(horizontal = 16.dp, vertical = 6.dp),
                color = p.accent,
                style = Type.label,
            )
        }
    }
}

/**
 * The viewer's reaction on a post, love when none, and how many reacted: a tap sets love or takes
 * the reaction back, a long press picks another.
 */
@Composable
@OptIn(ExperimentalFoundationApi::class)
internal fun ReactionButton(post: Post, me: User?, color: Color) {
    val p = LocalPalette.current
    val lang = LocalLang.current
    // The viewer's reaction, or "" for none.
    val mine = post.reactions.firstOrNull { it.user_id == me?.id }?.reaction ?: ""
    val pickReaction = remember { mutableStateOf(false) }
    // An empty or unknown reaction falls back to the first entry of REACTIONS; the label pair is
    // Hebrew first and English second.
    val (_, icon, label) = REACTIONS.firstOrNull { it.first == mine } ?: REACTIONS.first()
    Box {
        Box(
            Modifier.size(48.dp).combinedClickable(
                onLongClickLabel = t("תגובה אחרת", "Other reactions"),
                onLongClick = { pickReaction.value = true },
                onClick = { toggleReaction(post, me?.id, mine.ifEmpty { "love" }) },
            ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, if (lang == "he") label.first else label.second, tint = if (mine.isEmpty()) color else p.accent)
        }
        DropdownMenu(pickReaction.value, { pickReaction.value = false }, containerColor = p.paper) {
            FeedReactionMenu(post, me, lang, mine, p, pickReaction)
        }
    }
    // Counts every reaction, the viewer's included.
    if (post.reactions.isNotEmpty()) Text("${post.reactions.size}", color = color, style = Type.label)
}

/** A featured recipe: a wide cover, the title, subtitle and author. */
@Composable
internal fun RecipeFeature(recipe: Recipe, posts: List<Post>) {
    val nav = LocalNav.current
    val p = LocalPalette.current
    val lang = LocalLang.current
    val users by Graph.repo.usersById.collectAsState()
    val v = recipe.current
    Column(Modifier.fillMaxWidth().clickable { nav.navigate(Routes.recipe(recipe.id)) }.padding(horizontal = 12.dp, vertical = 8.dp)) {
        RecipeCover(v, recipe.coverId(coverMap(posts)), Modifier.fillMaxWidth().aspectRatio(1.3f))
        Spacer(Modifier.height(8.dp))
        // Title and subtitle appear only when the recipe has a current version.
        if (v != null) SerifText(titleFor(v, lang), Type.heading, maxLines = 2)
        v?.subtitleFor(lang)?.let { Text(it, color = p.inkSoft, style = Type.bodySmall, maxLines = 2) }
        AuthorTag(users[recipe.owner_id])
    }
}

/** One half of a recipe pair: a square cover and the title. */
@Composable
internal fun RecipeSmall(recipe: Recipe, posts: List<Post>, modifier: Modifier) {
    val nav = LocalNav.current
    val v = recipe.current
    Column(modifier.clickable { nav.navigate(Routes.recipe(recipe.id)) }) {
        RecipeCover(v, recipe.coverId(coverMap(posts)), Modifier.fillMaxWidth().aspectRatio(1f), fallbackTitle = false)
        Spacer(Modifier.height(6.dp))
        if (v != null) SerifText(titleFor(v, LocalLang.current), Type.cardTitle, maxLines = 2)
    }
}

/** A memory: a recipe someone in the family made, with the first picture of it and who made it when. */
@Composable
internal fun MemoryCard(recipe: Recipe, posts: List<Post>) {
    val nav = LocalNav.current
    val p = LocalPalette.current
    val lang = LocalLang.current
    val users by Graph.repo.usersById.collectAsState()
    // The earliest "made_it" post for this recipe; it matches the test feedItems used to choose
    // memories, so it is found for any memory from there.
    val first = posts.filter { it.recipe_id == recipe.id && it.kind == "made_it" }.minByOrNull { it.created_at }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp).background(p.paperDeep)
            .clickable { nav.navigate(Routes.recipe(recipe.id)) }.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The memory's own first photo comes first; otherwise the recipe's usual cover is used.
        RecipeCover(recipe.current, first?.media?.firstOrNull()?.id ?: recipe.coverId(coverMap(posts)), Modifier.size(72.dp), thumb = true)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Eyebrow(t("זוכרים?", "Remember this?"))
            recipe.current?.let { SerifText(titleFor(it, lang), Type.cardTitle, maxLines = 2) }
            if (first != null) {
                // Shown as "name · time ago"; an unknown author leaves the name empty.
                Text("${users[first.author_id]?.display_name.orEmpty()} · ${ago(first.created_at, lang)}", color = p.inkSoft, style = Type.label)
            }
        }
    }
}
