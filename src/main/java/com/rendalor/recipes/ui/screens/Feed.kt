/*
 * Builds the feed's shared pieces: relative timestamps, the comment sheet, the delete menu for a
 * post, an inline video player and the screen for composing a post or story. CommentsSheet and
 * PostMenu read live state from Graph.repo; new comments go through repo.enqueue, while deletion
 * calls repo.deletePost inside a coroutine. VideoPlayer always draws the poster image and adds
 * ActivePlayer on top only while active; ActivePlayer builds one ExoPlayer per mediaId and keeps
 * it hidden until the listener marks the first frame as shown. ComposeScreen holds the picked
 * media in a state list whose selection rules differ for stories and posts, then hands everything
 * to Uploads.post and leaves the screen.
 */
package com.rendalor.recipes.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddAPhoto
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.BookmarkAdd
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material.icons.outlined.RestaurantMenu
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import com.rendalor.recipes.data.mediaUrl
import com.rendalor.recipes.media.Media
import com.rendalor.recipes.media.Uploads
import com.rendalor.recipes.media.rememberCamera
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.QuietButton
import com.rendalor.recipes.ui.common.RemoteImage
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.StatusLine
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The five reactions. Icon + Hebrew/English label per language. */
val REACTIONS = listOf(
    Triple("love", Icons.Outlined.FavoriteBorder, "אהבתי" to "Love"),
    Triple("yum", Icons.Outlined.RestaurantMenu, "נראה טעים" to "Yum"),
    Triple("want", Icons.Outlined.BookmarkAdd, "חייבת לנסות" to "Must try"),
    Triple("wow", Icons.Outlined.AutoAwesome, "וואו" to "Wow"),
    Triple("proud", Icons.Outlined.EmojiEvents, "כל הכבוד" to "Bravo"),
)

/** Relative time since an ISO instant; older than a week falls back to the date. */
fun ago(iso: String, lang: String): String {
    // An unparsable timestamp gives an empty string rather than throwing. A timestamp in the
    // future gives a negative duration, so it reads as "now".
    val elapsed = runCatching { Duration.between(Instant.parse(iso), Instant.now()) }.getOrNull() ?: return ""
    val min = elapsed.toMinutes()
    // Each branch uses integer division, so values round down. For example, 150 minutes gives 150
    // / 60 = 2, which shows as "2h". 3000 minutes gives 3000 / 1440 = 2, which shows as "2d".
    return when {
        min < 1 -> tr(lang, "עכשיו", "now")
        min < 60 -> tr(lang, "לפני $min דק'", "${min}m")
        min < 60 * 24 -> tr(lang, "לפני ${min / 60} ש'", "${min / 60}h")
        // 60 * 24 * 7 is 10080 minutes. From there on the first 10 characters of the ISO string,
        // the yyyy-MM-dd part, are shown instead.
        min < 60 * 24 * 7 -> tr(lang, "לפני ${min / (60 * 24)} ימים", "${min / (60 * 24)}d")
        else -> iso.take(10)
    }
}

/** Comment thread for a post, in a bottom sheet. */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun CommentsSheet(postId: String, onDismiss: () -> Unit) {
    val p = LocalPalette.current
    val repo = Graph.repo
    // All four values are collected as state, so the sheet recomposes when a comment arrives in
    // repo.posts.
    val posts by repo.posts.collectAsState()
    val usersById by repo.usersById.collectAsState()
    val me by repo.me.collectAsState()
    // If the post is no longer in the list, for example after it has been deleted, the sheet draws
    // nothing and does not call onDismiss.
    val post = posts.firstOrNull { it.id == postId } ?: return
    var text by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = p.paper) {
        Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 20.dp).imePadding()) {
            SerifText(t("תגובות", "Comments"), Type.title)
            // The height cap keeps a long thread scrolling inside the sheet, so the input row
            // below stays on screen.
            LazyColumn(Modifier.heightIn(max = 400.dp)) {
                // Keying by comment id keeps each row's state attached to its comment when
                // comments are inserted or removed.
                items(post.comments, key = { it.id }) { c ->
                    CommentItem(post, me, repo, scope, usersById, p, c)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Field(text, { text = it }, "", Modifier.weight(1f), false, placeholder = t("להגיב…", "Write a comment…"))
                TextAction(t("שליחה", "Send")) {
                    // Whitespace-only input is ignored. The trimmed text is what gets sent.
                    val s = text.trim(); if (s.isEmpty()) return@TextAction
                    // The field is cleared before enqueueing, so the draft is gone whatever
                    // happens to the queued request.
                    text = ""
                    // The body is built by hand. Repo.q produces the quoted value that goes after
                    // "text":.
                    repo.enqueue("POST", "/posts/$postId/comments", "{\"text\":${Repo.q(s)}}", "comment")
                }
            }
        }
    }
}

/** Overflow menu for the post's author or an admin: delete, behind a confirmation. */
@Composable
fun PostMenu(
    post: Post,
    me: User?,
    color: Color = LocalPalette.current.inkSoft,
    onDismiss: () -> Unit = {},
) {
    // Only the post's author or a user whose role is "admin" gets the menu. Everyone else gets
    // nothing, and no state is remembered.
    if (me == null || (post.author_id != me.id && me.role != "admin")) return
    val p = LocalPalette.current
    val lang = LocalLang.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    val snackbar = LocalSnackbar.current
    // open controls the dropdown and confirm controls the dialog. Choosing Delete closes the first
    // and opens the second, so only one is ever shown at a time.
    var open by remember { mutableStateOf(false) }
    var confirm by remember { mutableStateOf(false) }

    Box {
        IconAction(Icons.Outlined.MoreHoriz, t("עוד", "More"), color, { open = true })
        DropdownMenu(expanded = open, onDismissRequest = { open = false }, containerColor = p.paper) {
            DropdownMenuItem(
                text = { Text(t("מחק", "Delete"), color = p.accent) },
                onClick = { open = false; confirm = true },
            )
        }
    }
    if (confirm) {
        AlertDialog(
            onDismissRequest = { confirm = false },
            confirmButton = {
                TextAction(t("מחק", "Delete"), color = p.accent) {
                    // The dialog is closed before the request starts, so a slow deletion leaves no
                    // dialog on screen.
                    confirm = false
                    scope.launch {
                        // runCatching turns any exception from deletePost into a snackbar message.
                        // onDismiss runs only when deletion succeeds.
                        if (runCatching { repo.deletePost(post.id) }.isSuccess) onDismiss()
                        else snackbar.showSnackbar(tr(lang, "המחיקה נכשלה", "Couldn't delete"))
                    }
                }
            },
            dismissButton = {
                TextAction(t("ביטול", "Cancel"), color = p.inkSoft) { confirm = false }
            },
            title = {
                val title = when (post.kind) {
                    "reel" -> t("למחוק את הרילס?", "Delete this reel?")
                    "story" -> t("למחוק את הסטורי?", "Delete this story?")
                    else -> t("למחוק את הפוסט?", "Delete this post?")
                }
                SerifText(title, Type.title)
            },
            text = { Text(t("אי אפשר לבטל את זה.", "This can't be undone."), style = Type.body) },
            containerColor = p.paper,
        )
    }
}

/** A video with its poster image underneath; the player itself only exists while [active]. */
@Composable
fun VideoPlayer(
    mediaId: String,
    modifier: Modifier = Modifier,
    active: Boolean = true,
    loop: Boolean = true,
    muted: Boolean = false,
    paused: Boolean = false,
    onProgress: ((Float) -> Unit)? = null,
    onEnded: () -> Unit = {},
) {
    // The black background and poster fill the box while the player is missing or still hidden.
    Box(modifier.background(Color.Black)) {
        RemoteImage(mediaId, "medium", Modifier.fillMaxSize(), background = Color.Black)
        // When active turns false, ActivePlayer leaves composition and its DisposableEffect
        // disposal runs.
        if (active) {
            ActivePlayer(mediaId, Modifier.fillMaxSize(), loop, muted, paused, onProgress, onEnded)
        }
    }
}

/**
 * Plays mediaId's mp4 through an ExoPlayer that uses Graph.api.http for its network requests. The
 * player is remembered per mediaId, so a new id builds a new player, and loop is read only at that
 * point. muted and paused are applied again whenever they change. A polling loop reports progress,
 * and a listener drives both the ended callback and the shown flag that reveals the view. The view
 * stays fully transparent until shown is true.
 */
@Composable
@androidx.annotation.OptIn(UnstableApi::class)
private fun ActivePlayer(
    mediaId: String,
    modifier: Modifier,
    loop: Boolean,
    muted: Boolean,
    paused: Boolean,
    onProgress: ((Float) -> Unit)?,
    onEnded: () -> Unit,
) {
    val context = LocalContext.current
    // rememberUpdatedState lets the long-lived listener call whichever onEnded was passed most
    // recently, without re-registering.
    val ended = rememberUpdatedState(onEnded)
    // Hidden until the first frame is drawn, so the poster shows through meanwhile.
    val shown = remember(mediaId) { mutableStateOf(false) }
    val player = remember(mediaId) {
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(OkHttpDataSource.Factory(Graph.api.http)))
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(mediaUrl(mediaId, "mp4")))
                // REPEAT_MODE_ONE replays the same item forever. With OFF the player stops at the
                // end, which is when the ended callback can matter.
                repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
                volume = if (muted) 0f else 1f
                // playWhenReady is set before prepare, so playback starts as soon as enough data
                // has buffered.
                playWhenReady = true
                prepare()
            }
    }
    // The builder has already applied the initial volume and play state. These effects re-apply
    // them only when muted or paused change on a later composition.
    LaunchedEffect(muted) { player.volume = if (muted) 0f else 1f }
    LaunchedEffect(paused) { player.playWhenReady = !paused }
    val progress by rememberUpdatedState(onProgress)
    // Polls every 150 ms for as long as this player stays in composition. The loop is cancelled
    // when the player key changes or the composable leaves.
    LaunchedEffect(player) {
        while (true) {
            delay(150)
            val duration = player.duration
            // ExoPlayer reports an unknown duration as a negative value, so nothing is reported
            // until the length is known. For example, a position of 4500 ms in a 9000 ms clip
            // reports 0.5. coerceIn keeps an overshooting position at 1.
            if (duration > 0) {
                progress?.invoke((player.currentPosition.toFloat() / duration).coerceIn(0f, 1f))
            }
        }
    }
    // The object returned here is what Compose runs on disposal, either when the player changes or
    // when ActivePlayer leaves. It receives both the player and the listener added just above.
    DisposableEffect(player) {
        val l = ActivePlayerListener(ended, shown)
        player.addListener(l)
        ActivePlayerDisposable(player, l)
    }
    AndroidView(
        factory = { c ->
            PlayerView(c).apply {
                // With no controller, the view is display-only. Play and pause come from the
                // paused parameter.
                useController = false
                // ZOOM fills the frame and crops the video instead of letterboxing it.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                // A shutter colour of 0 is fully transparent, so the poster behind shows through
                // before the first frame.
                setShutterBackgroundColor(0)
                // Keeps the last frame on screen when the player resets instead of going blank.
                setKeepContentOnPlayerReset(true)
                this.player = player
            }
        },
        modifier = modifier.alpha(if (shown.value) 1f else 0f),
        // A new mediaId in the same slot builds a new player; the view shows that one.
        update = { it.player = player },
    )
}

/** The ended callback the player's listener calls: the latest one given to [ActivePlayer]. */
internal fun activePlayerEnded(ended: State<() -> Unit>): () -> Unit = ended.value

/**
 * Writes value into the given state. This is the same kind of flag that ActivePlayer uses for
 * shown.
 */
internal fun setActivePlayerReady(ready: MutableState<Boolean>, value: Boolean) {
    ready.value = value
}

/** New post or story: pick or shoot media, optionally link a recipe, add a caption. */
@Composable
fun ComposeScreen(kind: String, recipeId: String?) {
    val nav = LocalNav.current
    val p = LocalPalette.current
    val lang = LocalLang.current
    val context = LocalContext.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    val recipes by repo.recipes.collectAsState()
    val categories by repo.categories.collectAsState()
    // The selection is either exactly one video or one or more photos. The pick and camera
    // callbacks below all keep to this.
    val picked = remember { mutableStateListOf<Uri>() }
    var linked by remember { mutableStateOf(recipeId) }
    var caption by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var pendingUri by remember { mutableStateOf<Uri?>(null) }

    // Decides by MIME type prefix, so any "video/..." type counts as a video.
    fun isVideo(u: Uri) = Media.mime(context, u).startsWith("video")

    // This launcher is used only for stories. A new pick replaces the selection, and a cancelled
    // pick (null) leaves it unchanged.
    val pickOne = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            picked.clear()
            picked.add(uri)
        }
    }
    val isStory = kind == "story"
    // Stories hold a single item; other kinds can collect several photos.
    val multi = !isStory
    // A video always stands alone; photos can be several. A cancelled pick changes nothing.
    val pickMany = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(6)) { list ->
        val video = list.firstOrNull { isVideo(it) }
        if (video != null) {
            picked.clear()
            picked.add(video)
        } else if (list.isNotEmpty()) {
            picked.removeAll { isVideo(it) }
            picked.addAll(list.filter { it !in picked })
        }
    }
    // In multi mode a new photo replaces a video but is added next to other photos. For a story it
    // replaces everything.
    val takePhoto = rememberCamera(false) { u ->
        if (multi) picked.removeAll { isVideo(it) } else picked.clear()
        picked.add(u)
    }
    // A recorded video always replaces the whole selection. The second argument is 60 for stories
    // and 90 otherwise, the same 90 as in the post hint.
    val takeVideo = rememberCamera(true, if (isStory) 60 else 90) { u ->
        picked.clear()
        picked.add(u)
    }
    val title = if (kind == "story") t("סטורי", "Story") else t("מהמטבח", "From the kitchen")

    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(title, { nav.popBackStack() })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            if (picked.isEmpty()) {
                Box(
                    Modifier.fillMaxWidth().aspectRatio(1.2f).background(p.paperDeep),
                    contentAlignment = Alignment.Center,
                ) {
                    val hint = if (kind == "story") {
                        t("מה מכינה עכשיו: תמונה או סרטון", "What you're making now: a photo or a video")
                    } else {
                        t("תמונה אחת או כמה, או סרטון עד דקה וחצי", "One photo or a few, or a video up to 90 seconds")
                    }
                    Text(hint, color = p.inkSoft, style = Type.bodySmall)
                }
            } else {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Iterates over a snapshot copy, so tapping ✕ removes the item from picked
                    // without changing the list being drawn.
                    items(picked.toList()) { u ->
                        Box(Modifier.size(120.dp).background(p.paperDeep), contentAlignment = Alignment.TopEnd) {
                            TextAction("✕", color = p.inkSoft) { picked.remove(u) }
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                QuietButton(t("מהגלריה", "Gallery"), icon = Icons.Outlined.PhotoLibrary) {
                    val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                    if (multi) pickMany.launch(request) else pickOne.launch(request)
                }
                QuietButton(t("צילום", "Camera"), icon = Icons.Outlined.AddAPhoto) { takePhoto() }
                QuietButton(t("וידאו", "Video"), icon = Icons.Outlined.Videocam) { takeVideo() }
            }
            Spacer(Modifier.height(20.dp))
            Eyebrow(
                if (!isStory) t("מאיזה מתכון?", "Which recipe?")
                else t("לקשר למתכון (לא חובה)", "Link a recipe (optional)")
            )
            Spacer(Modifier.height(6.dp))
            // linked starts as the recipeId passed in, so a recipe can arrive preselected. If that
            // id is not in recipes, the search field is shown instead.
            val chosen = recipes.firstOrNull { it.id == linked }
            if (chosen != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SerifText(
                        chosen.current?.let { titleFor(it, LocalLang.current) } ?: "",
                        Type.cardTitle,
                        Modifier.weight(1f),
                    )
                    // Clearing linked brings back the search field, with the query already empty
                    // from the earlier pick.
                    TextAction(t("החלפה", "Change"), color = p.inkSoft) { linked = null }
                }
            } else {
                Field(query, { query = it }, "", placeholder = t("חיפוש מתכון", "Find a recipe"))
                // take(0) shows no results until something is typed. After that at most 8 matches
                // appear. Tapping one links it and clears the query.
                searchRecipes(recipes, SearchQuery(query), categories, true)
                    .take(if (query.isBlank()) 0 else 8)
                    .forEach { r ->
                        Text(
                            r.current?.let { titleFor(it, LocalLang.current) } ?: "",
                            Modifier.fillMaxWidth()
                                .clickable { linked = r.id; query = "" }
                                .padding(vertical = 10.dp),
                            style = Type.body,
                        )
                    }
            }
            Spacer(Modifier.height(16.dp))
            Field(caption, { caption = it }, t("כמה מילים", "A few words"), singleLine = false, minLines = 3)
            error?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, color = p.accent, style = Type.bodySmall)
            }
            Spacer(Modifier.height(20.dp))
            // The button is enabled only when at least one item is picked.
            PrimaryButton(t("פרסום", "Post"), Modifier.fillMaxWidth(), picked.isNotEmpty()) {
                // The post kind is chosen here. A story stays "story" even if it is a video. For
                // other posts, any video makes it "reel", and photos only make it "made_it".
                val postKind = when {
                    kind == "story" -> "story"
                    picked.any { isVideo(it) } -> "reel"
                    else -> "made_it"
                }
                // A blank caption is sent as null, and the list is passed as a copy. The call is
                // not awaited; the screen pops right away, and the status line below says the
                // upload carries on in the background.
                Uploads.post(context, postKind, linked, caption.trim().ifBlank { null }, picked.toList())
                nav.popBackStack()
            }
            Spacer(Modifier.height(10.dp))
            StatusLine(
                t(
                    "הסרטון יוכן ויעלה ברקע. אפשר להמשיך להשתמש באפליקציה.",
                    "The upload continues in the background. You can keep using the app.",
                )
            )
            Spacer(Modifier.height(40.dp))
        }
    }
}
