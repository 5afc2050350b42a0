/*
 * Plays one author's stories full screen on black, with segmented progress bars, an author header,
 * and a caption and reply area. The current index is saved across recreation. A per-story progress
 * value is advanced either by a 50 ms ticker for photos or by the video player's callbacks, and
 * both pause while the screen is held or the reply field has focus. Views and replies are handed
 * to repo.enqueue.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.RemoteImage
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** How long a photo story stays on screen, in milliseconds. */
private const val PHOTO_MS = 5000L

/**
 * One author's stories, oldest first, opening on the first one not seen yet. Each shows with a
 * bar of progress: a photo for five seconds, a video to its end; holding pauses, a tap on the
 * first third goes back and elsewhere on, and the last one closes the viewer. A story is marked
 * seen when shown. Others' stories take a reply, sent to the author as a message.
 */
@Composable
fun StoriesScreen(userId: String) {
    val nav = LocalNav.current
    val lang = LocalLang.current
    val snackbar = LocalSnackbar.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    val posts by repo.posts.collectAsState()
    val users = repo.usersById.collectAsState()
    val me by repo.me.collectAsState()
    val recipesById by repo.recipesById.collectAsState()
    // Recomputed on each recomposition, so stories added or removed while the viewer is open
    // change the list under the saved index.
    val stories = posts.filter { it.kind == "story" && it.author_id == userId }.sortedBy { it.created_at }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (stories.isEmpty()) {
            Box(Modifier.statusBarsPadding().padding(8.dp).align(Alignment.TopEnd)) {
                IconAction(Icons.Outlined.Close, t("סגירה", "Close"), Color.White) { nav.popBackStack() }
            }
            // Leaves the Box early, so nothing below, including its remembered state, is composed
            // for an empty list.
            return@Box
        }
        // Starts at the first unseen story; indexOfFirst gives -1 when all are viewed, which is
        // coerced to 0. With viewed flags true, true, false it starts at 2. The initial value is
        // computed only once.
        var index by rememberSaveable { mutableStateOf(stories.indexOfFirst { !it.viewed }.coerceAtLeast(0)) }
        // Guards against a list that shrank under the saved index: index 4 with three stories
        // shows stories[2].
        val story = stories[index.coerceAtMost(stories.lastIndex)]
        val held = remember { mutableStateOf(false) }
        val reply = remember { mutableStateOf("") }
        var typing by remember { mutableStateOf(false) }
        val paused = held.value || typing
        // Keyed on story.id, so moving to another story restarts at zero, while pausing keeps the
        // value.
        var progress by remember(story.id) { mutableFloatStateOf(0f) }
        fun next() {
            // On the last story this closes the viewer instead of wrapping around.
            if (index < stories.lastIndex) index++ else nav.popBackStack()
        }
        fun previous() {
            // At the first story a back tap does nothing.
            if (index > 0) index--
        }
        LaunchedEffect(story.id) {
            // Runs once per story id and skips stories already viewed or written by the member.
            if (!story.viewed && story.author_id != me?.id) repo.enqueue("POST", "/posts/${story.id}/view", null, "view")
        }
        // A photo counts its time only while not paused.
        if (!story.isVideo) {
            // The effect restarts whenever paused changes. While paused the loop does not run and
            // progress holds, and resuming continues from the held value.
            LaunchedEffect(story.id, paused) {
                while (!paused && progress < 1f) {
                    delay(50)
                    // Each 50 ms tick adds 50 / 5000 = 0.01, so about 100 ticks fill the bar in
                    // five seconds.
                    progress += 50f / PHOTO_MS
                }
                // Only a full bar advances; an effect that is cancelled or paused before then does
                // not.
                if (progress >= 1f) next()
            }
        }
        Box(
            Modifier.fillMaxSize().pointerInput(story.id, stories.size) {
                detectTapGestures(
                    onPress = { holdWhilePressed(held) },
                    onTap = { if (it.x < size.width / 3) previous() else next() },
                )
            },
        ) {
            val media = story.media.firstOrNull()
            if (story.isVideo) {
                // The video sets progress through onProgress and advances through onEnded instead
                // of the ticker, and it receives paused directly.
                VideoPlayer(story.media.first().id, Modifier.fillMaxSize(), loop = false, paused = paused, onProgress = { progress = it }, onEnded = { next() })
            } else if (media != null) {
                RemoteImage(media.id, "full", Modifier.fillMaxSize(), background = Color.Black, scale = ContentScale.Fit)
            }
        }
        Column(Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Stories before the index show full, the current one shows its live progress and
                // later ones show empty. At index 1 of 3, the bars read 1, progress, 0.
                stories.indices.forEach { i ->
                    LinearProgressIndicator(
                        progress = { if (i < index) 1f else if (i == index) progress else 0f },
                        modifier = Modifier.weight(1f).height(2.dp),
                        color = Color.White,
                        trackColor = Color.White.copy(alpha = 0.3f),
                    )
                }
            }
            Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // An author missing from users gives Avatar null and an empty name.
                Avatar(users.value[userId], 32.dp)
                Spacer(Modifier.width(8.dp))
                Text(users.value[userId]?.display_name.orEmpty(), color = Color.White, style = Type.label)
                Spacer(Modifier.width(8.dp))
                Text(ago(story.created_at, lang), color = Color.White.copy(alpha = 0.7f), style = Type.label)
                Spacer(Modifier.weight(1f))
                PostMenu(story, me, Color.White)
                IconAction(Icons.Outlined.Close, t("סגירה", "Close"), Color.White) { nav.popBackStack() }
            }
        }
        Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().navigationBarsPadding().imePadding().padding(12.dp)) {
            story.caption?.let { Text(it, color = Color.White, style = Type.body) }
            // A null recipe_id is looked up under the empty key. The link shows only when the map
            // holds that recipe, with an empty title if the recipe has no current version.
            recipesById[story.recipe_id ?: ""]?.let { r ->
                Text(
                    r.current?.let { titleFor(it, lang) }.orEmpty(),
                    Modifier.clickable { nav.navigate(Routes.recipe(r.id)) }.padding(vertical = 6.dp),
                    color = Color.White,
                    style = Type.label,
                )
            }
            // The author sees the viewer count instead of a reply box.
            if (userId == me?.id) {
                Text(t("צפו: ${story.viewers.size}", "Seen by ${story.viewers.size}"), color = Color.White.copy(alpha = 0.7f), style = Type.label)
            } else {
                Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Focus sets typing, which pauses playback while the member writes a reply.
                    BasicTextField(
                        reply.value,
                        { reply.value = it },
                        Modifier.weight(1f).border(1.dp, Color.White.copy(alpha = 0.6f), RoundedCornerShape(50))
                            .padding(horizontal = 16.dp, vertical = 12.dp).onFocusChanged { typing = it.isFocused },
                        textStyle = Type.body.copy(color = Color.White),
                        singleLine = true,
                        cursorBrush = SolidColor(Color.White),
                        decorationBox = { inner -> ReplyBoxContent(userId, reply, users, inner) },
                    )
                    TextAction(t("שליחה", "Send"), color = Color.White) {
                        // A blank reply is ignored; the field empties at once and the message waits
                        // in the outbox when offline.
                        val s = reply.value.trim()
                        if (s.isEmpty()) return@TextAction
                        reply.value = ""
                        // The trimmed text goes through Repo.q before being placed in the JSON
                        // body.
                        repo.enqueue("POST", "/conversations/$userId/messages", "{\"text\":${Repo.q(s)}}", "reply")
                        // Launched in the screen's scope because showSnackbar suspends; it
                        // confirms the enqueue, not delivery.
                        scope.launch { snackbar.showSnackbar(tr(lang, "נשלח", "Sent")) }
                    }
                }
            }
        }
    }
}
