/*
 * Turns the repository's post, user, recipe and current-user flows into a full-screen reel viewer.
 * A remembered list of video posts feeds a pager whose page count is that list's size times LOOPS,
 * and each page maps back to a post by taking the page modulo the list size. The state for pause,
 * open comments, order and shuffle seed is shared by every page and by the top bar. The shuffle
 * button changes order and seed, which rebuilds the list, and then hands the pager to a snackbar
 * helper.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import kotlin.random.Random
import kotlinx.coroutines.launch

/** Copies of the reels in the pager, so it goes round from either end; it starts in the middle one. */
private const val LOOPS = 100

/**
 * The reels: every video post full screen in a vertical pager that loops, opening on [startId]
 * (the first reel when that post is no reel). Tap pauses; reactions, comments and the author's
 * menu sit on the video; the shuffle switches between newest first and a random order.
 */
@Composable
fun ReelsScreen(startId: String) {
    val nav = LocalNav.current
    val p = LocalPalette.current
    val lang = LocalLang.current
    val snackbar = LocalSnackbar.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    val posts by repo.posts.collectAsState()
    val me by repo.me.collectAsState()
    val users by repo.usersById.collectAsState()
    val recipesById by repo.recipesById.collectAsState()
    // Order and seed change together in the shuffle handler; keeping the seed in state means the
    // same shuffle survives recompositions until the next toggle.
    val order = remember { mutableStateOf(FeedOrder.Latest) }
    val seed = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Rebuilt only when posts, order or seed change. It drops stories and non-video posts and
    // sorts newest first, so videos A (created 3), B (1) and C (2) give A, C, B. Mixed then
    // shuffles that list with Random(seed), so an unchanged seed keeps the same mixed order.
    val reels = remember(posts, order.value, seed.longValue) {
        posts.filter { it.kind != "story" && it.isVideo }.sortedByDescending { it.created_at }
            .let { if (order.value == FeedOrder.Mixed) it.shuffled(Random(seed.longValue)) else it }
    }
    // A single flag shared by every page; only the current page reads it, and a page change clears
    // it.
    val paused = remember { mutableStateOf(false) }
    // Id of the post whose comments sheet is open; null means no sheet is shown.
    val commentsFor = remember { mutableStateOf<String?>(null) }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (reels.isNotEmpty()) {
            // indexOfFirst gives -1 when startId is not among the reels, and coerceAtLeast turns
            // that into the first reel.
            val start = reels.indexOfFirst { it.id == startId }.coerceAtLeast(0)
            // Starts in the middle copy: with 3 reels and start 2 the pager opens on page 3 * 50 +
            // 2 = 152 of 300, leaving about 150 pages of scrolling in each direction.
            val pager = rememberPagerState(reels.size * (LOOPS / 2) + start) { reels.size * LOOPS }
            // Keyed on the current page, so each swipe to a new page resumes playback.
            LaunchedEffect(pager.currentPage) { paused.value = false }
            VerticalPager(pager, Modifier.fillMaxSize()) { page ->
                val post = reels[page % reels.size]
                // Only the settled current page plays; neighbouring pages that are composed while
                // swiping stay inactive.
                val active = page == pager.currentPage
                val author = users[post.author_id]
                Box(Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures { paused.value = !paused.value } }) {
                    // Needs at least one media item on every video post, because first() throws on
                    // an empty list. Inactive pages are never marked paused.
                    VideoPlayer(post.media.first().id, Modifier.fillMaxSize(), active = active, paused = active && paused.value)
                    // The badge appears only over the current page while it is paused.
                    androidx.compose.animation.AnimatedVisibility(
                        active && paused.value,
                        Modifier.align(Alignment.Center),
                        content = PlayBadge.content,
                    )
                    Column(Modifier.align(Alignment.BottomStart).fillMaxWidth(0.8f).navigationBarsPadding().padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Avatar(author, 32.dp)
                            Spacer(Modifier.width(8.dp))
                            Text(author?.display_name.orEmpty(), color = Color.White, style = Type.label)
                        }
                        post.caption?.let { Text(it, Modifier.padding(top = 8.dp), color = Color.White, style = Type.body) }
                        // The title line is shown only when the post's recipe is in recipesById,
                        // and its text is empty when that recipe has no current version.
                        recipesById[post.recipe_id ?: ""]?.let { r ->
                            Text(
                                r.current?.let { titleFor(it, lang) }.orEmpty(),
                                Modifier.clickable { nav.navigate(Routes.recipe(r.id)) }.padding(top = 8.dp),
                                color = Color.White,
                                style = Type.label,
                            )
                        }
                    }
                    Column(
                        Modifier.align(Alignment.BottomEnd).navigationBarsPadding().padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        ReactionButton(post, me, Color.White)
                        IconAction(Icons.Outlined.ChatBubbleOutline, t("תגובות", "Comments"), Color.White) { commentsFor.value = post.id }
                        // The count is hidden when a post has no comments, rather than showing 0.
                        if (post.comments.isNotEmpty()) Text("${post.comments.size}", color = Color.White, style = Type.label)
                        PostMenu(post, me, Color.White)
                    }
                }
            }
            // Drawn after the pager inside the same Box, so the back and shuffle controls sit
            // above the video.
            Row(Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconAction(Icons.AutoMirrored.Outlined.ArrowBack, t("חזרה", "Back"), Color.White) { nav.popBackStack() }
                Spacer(Modifier.weight(1f))
                Box(Modifier.clip(CircleShape).background(p.paper.copy(alpha = 0.85f))) {
                    // Each toggle also takes a new seed, so every switch to Mixed produces a
                    // different shuffle.
                    ShuffleSign(order.value == FeedOrder.Mixed) {
                        order.value = if (order.value == FeedOrder.Mixed) FeedOrder.Latest else FeedOrder.Mixed
                        seed.longValue = System.currentTimeMillis()
                        // This lambda holds the pager and reels from the composition in which it
                        // was created, which is the list as it was before the order change.
                        scope.launch { showReelsOrderSnackbar(pager, reels, LOOPS, snackbar, lang, order) }
                    }
                }
            }
        } else {
            // With no video posts, only a back button is drawn on the black background.
            Box(Modifier.statusBarsPadding().padding(8.dp)) {
                IconAction(Icons.AutoMirrored.Outlined.ArrowBack, t("חזרה", "Back"), Color.White) { nav.popBackStack() }
            }
        }
    }
    // Placed outside the Box, so the sheet covers the whole screen; dismissing it clears the id,
    // which removes the sheet.
    commentsFor.value?.let { CommentsSheet(it) { commentsFor.value = null } }
}
