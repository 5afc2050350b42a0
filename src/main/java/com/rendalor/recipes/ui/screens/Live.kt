package com.rendalor.recipes.ui.screens

import android.Manifest
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.cooking.StepIngredients
import com.rendalor.recipes.data.Live
import com.rendalor.recipes.data.LiveMessage
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.data.json
import com.rendalor.recipes.media.LiveCall
import com.rendalor.recipes.media.SelfSize
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.Loading
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.QuietButton
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.uiPrefs
import com.rendalor.recipes.voice.HandsFree
import com.rendalor.recipes.voice.Speaker
import com.rendalor.recipes.voice.VoiceCommand
import androidx.compose.material3.SnackbarHostState
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The live room: the call on its stage under the live's state, the dock, the step strip and recipe
 * card, hands-free, the chat and call sheets, and the host's question before hanging up. Leaving
 * queues the leave and leaves the call.
 */
@Composable
fun LiveScreen(id: String) {
    val repo = Graph.repo
    val nav = LocalNav.current
    val snackbar = LocalSnackbar.current
    val lang = LocalLang.current
    val palette = LocalPalette.current
    val context = LocalContext.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    val lives by repo.lives.collectAsState()
    val recipes by repo.recipesById.collectAsState()
    val users = repo.usersById.collectAsState()
    val me = repo.me.collectAsState()
    val call = remember { LiveCall(context) }
    val messages = remember { mutableStateListOf<LiveMessage>() }
    val chatOpen = remember { mutableStateOf(false) }
    val unread = remember { mutableIntStateOf(0) }
    val floating = remember { mutableStateOf<LiveMessage?>(null) }
    DisposableEffect(view) {
        view.keepScreenOn = true
        KeepScreenOnDisposeResult(view)
    }
    DisposableEffect(id) { LiveLeaveOnDispose(repo, id) }
    DisposableEffect(call) { LeaveCallOnDispose(call) }
    LaunchedEffect(id) { repo.events.collect(LiveMessageCollector(id, messages, chatOpen, me, unread, floating)) }
    // A live that is not cached yet (a call from someone else's new live) comes with the next sync.
    LaunchedEffect(id) { if (repo.lives.value.none { it.id == id }) repo.requestSync() }
    val live = lives.firstOrNull { it.id == id } ?: return Loading()

    val host = live.host_id == me.value?.id
    val denied = remember { mutableStateOf(false) }
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        denied.value = !granted.values.all { it }
        if (!denied.value) call.join(id)
    }
    val askToJoin = { permissions.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) }
    LaunchedEffect(live.state == "live") { if (live.state == "live") askToJoin() }

    val prefs = context.uiPrefs()
    val mainId = remember { mutableStateOf("") }
    val selfSize = remember { mutableStateOf(runCatching { SelfSize.valueOf(prefs.getString("live_self_size", null)!!) }.getOrDefault(SelfSize.Small)) }
    val liveVoice = remember { mutableStateOf(prefs.getBoolean("live_hands_free", false)) }
    val recipeOpen = remember { mutableStateOf(prefs.getBoolean("live_recipe_open", false)) }
    val callSheet = remember { mutableStateOf(false) }
    val hangUpAsk = remember { mutableStateOf(false) }
    val now = rememberNow()

    // The live's version: the recipe's published one or draft when it is that one, else fetched.
    val version = remember { mutableStateOf<Version?>(null) }
    val recipe = live.recipe_id?.let { recipes[it] }
    LaunchedEffect(live.version_id, recipe) {
        val rid = live.recipe_id ?: return@LaunchedEffect
        val vid = live.version_id ?: return@LaunchedEffect
        version.value = listOfNotNull(recipe?.published, recipe?.draft).firstOrNull { it.id == vid }
            ?: runCatching { json.decodeFromJsonElement(Version.serializer(), repo.call("GET", "/recipes/$rid/versions/$vid")["version"]!!) }.getOrNull()
    }
    val hasSteps = version.value?.steps?.isNotEmpty() == true
    val showRecipe = recipeOpen.value && hasSteps && live.state != "ended"

    BoxWithConstraints(Modifier.fillMaxSize().background(Color(0xFF14110F))) {
        LiveScreenBoxContent(
            live, call, context, WindowInsets.statusBars.asPaddingValues().calculateTopPadding(), host, scope, repo, id,
            denied, askToJoin, call.state.collectAsState(), users, call.people.collectAsState(), mainId, selfSize,
            Color.Black.copy(alpha = 0.35f), Color.White.copy(alpha = 0.14f), nav, now, version, liveVoice, callSheet,
            showRecipe, hasSteps, floating, chatOpen, unread, me, recipeOpen, palette,
            call.mic.collectAsState(), call.cam.collectAsState(), hangUpAsk,
        )
    }

    if (chatOpen.value) ModalBottomSheet(onDismissRequest = { chatOpen.value = false }, containerColor = palette.paper) {
        val text = remember { mutableStateOf("") }
        val photo = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) scope.launch { runCatching { ChatPhotoUpload(context, uri, scope, repo, id)(this) }.onFailure { snackbar.showSnackbar(errorText(it, lang)) } }
        }
        Column(Modifier.padding(horizontal = 20.dp).navigationBarsPadding().padding(bottom = 12.dp)) {
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
                val content = ChatItemContent(messages, users.value, palette)
                val key = ChatItemKey({ (it as LiveMessage).id }, messages)
                items(messages.size, { key(it)!! }, ChatItemContentType(ChatItemDefaultContentType.INSTANCE, messages)) { content(this, it) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconAction(Icons.Outlined.PhotoCamera, t("תמונה", "Photo")) {
                    photo.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }
                Field(text.value, { text.value = it }, t("הודעה", "Message"), Modifier.weight(1f))
                IconAction(Icons.AutoMirrored.Outlined.Send, t("שליחה", "Send")) {
                    if (text.value.isNotBlank()) { liveChatSheetSend(scope, repo, id, "text", text.value.trim(), null); text.value = "" }
                }
            }
        }
    }

    if (callSheet.value) ModalBottomSheet(onDismissRequest = { callSheet.value = false }, containerColor = palette.paper) {
        LiveCallSheetContent(palette, users.value.values.filter { it.id != me.value?.id }, scope, repo, id, snackbar, lang, live, now)
    }

    if (hangUpAsk.value) AlertDialog(
        onDismissRequest = { hangUpAsk.value = false },
        title = { Text(t("לסיים את הלייב?", "End the live?")) },
        text = { Text(t("הלייב יסתיים לכולן.", "The live ends for everyone.")) },
        confirmButton = { TextButton({ hangUpAsk.value = false; scope.launch { endLiveAndLeave(call, nav, repo, id) } }) { Text(t("לסיים", "End it")) } },
        dismissButton = { TextButton({ hangUpAsk.value = false; call.leave(); nav.popBackStack() }) { Text(t("רק לצאת", "Just leave")) } },
    )
}

/** A notice over the dark room, with an action when [action] names one. */
@Composable
internal fun CallNotice(text: String, action: String?, onAction: () -> Unit) {
    Column(
        Modifier.padding(start = 16.dp, end = 16.dp, top = 72.dp).fillMaxWidth().clip(RoundedCornerShape(18.dp))
            .background(Color.White.copy(alpha = 0.1f)).padding(16.dp),
    ) {
        Text(text, color = Color.White, style = Type.body)
        if (action != null) TextButton(onAction) { Text(action, color = Color(0xFFE8B79C)) }
    }
}

/** The red dot of a running live. */
@Composable
internal fun LiveDot() {
    Spacer(Modifier.size(8.dp).clip(CircleShape).background(Color(0xFFE5483D)))
}

/** Opens or closes the recipe card, and keeps the choice for the next live. */
internal fun setRecipeOpen(ctx: Context, state: MutableState<Boolean>, open: Boolean) {
    state.value = open
    ctx.uiPrefs().edit().putBoolean("live_recipe_open", open).apply()
}

/** Rings [userIds] into the live; a failure shows on the snackbar. */
internal fun liveCallSheetCall(scope: CoroutineScope, repo: Repo, id: String, snackbar: SnackbarHostState, lang: String, userIds: List<String>) {
    scope.launch {
        runCatching { repo.call("POST", "/live/$id/call", """{"user_ids":[${userIds.joinToString(",") { Repo.q(it) }}]}""") }
            .onFailure { snackbar.showSnackbar(errorText(it, lang)) }
    }
}

/** Sends a chat message; it comes back to everyone, the sender too, on the socket as live.message. */
internal fun liveChatSheetSend(scope: CoroutineScope, repo: Repo, id: String, kind: String, text: String?, mediaId: String?) {
    scope.launch {
        runCatching { repo.call("POST", "/live/$id/messages", """{"kind":${Repo.q(kind)},"text":${Repo.q(text)},"media_id":${Repo.q(mediaId)}}""") }
    }
}

/** The call sheet's row action, as [CallSheetAction] binds it. */
internal object LiveCallSheetContent {
    fun onCallAction(user: User, scope: CoroutineScope, repo: Repo, id: String, snackbar: SnackbarHostState, lang: String): Any? =
        liveCallSheetCall(scope, repo, id, snackbar, lang, listOf(user.id))
}

/** One line of text that shrinks from [maxSp] toward [minSp] until it fits. */
@Composable
internal fun FitText(text: String, modifier: Modifier, maxSp: Float, minSp: Float, style: TextStyle) {
    var size by remember(text) { mutableFloatStateOf(maxSp) }
    Text(
        text, modifier, color = Color.White, style = style.copy(fontSize = size.sp, lineHeight = (size * 1.3f).sp),
        onTextLayout = { if (it.hasVisualOverflow && size > minSp) size = (size - 1f).coerceAtLeast(minSp) },
    )
}

/**
 * The current step large, the lines it uses, the live's timer and the step's timers. The host moves
 * the steps and starts timers for everyone; the others say they are ready.
 */
@Composable
internal fun LiveRecipeCard(id: String, live: Live, version: Version, host: Boolean, meId: String?, now: Long, maxHeight: Dp, onClose: () -> Unit) {
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    val snackbar = LocalSnackbar.current
    val lang = LocalLang.current
    val total = version.steps.size
    val cur = live.current_step.coerceIn(0, total - 1)
    val step = version.steps[cur]
    val soft = Color.White.copy(alpha = 0.75f)
    Column(
        Modifier.padding(horizontal = 14.dp).fillMaxWidth().heightIn(max = maxHeight).clip(RoundedCornerShape(22.dp))
            .background(Color.Black.copy(alpha = 0.6f)).padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(t("שלב ${cur + 1} מתוך $total", "Step ${cur + 1} of $total"), Modifier.weight(1f), color = soft, style = Type.label)
            Icon(Icons.Outlined.Close, t("סגירה", "Close"), Modifier.size(22.dp).clickable(onClick = onClose), tint = Color.White)
        }
        LiveRecipeStepTitle(step, Shadow(Color.Black, blurRadius = 8f))
        LiveRecipeUses(StepIngredients.forStep(version, cur), version)
        val ends = live.timer_ends_at?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
        if (ends != null && ends > now) Text("${live.timer_label.orEmpty()} ${clock(ends - now)}".trim(), Modifier.padding(top = 8.dp), color = Color.White, style = Type.heading)
        if (host && step.timers.isNotEmpty()) FlowRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            step.timers.forEach { tm -> Chip(tm.label ?: clock(tm.seconds * 1000L), false) { scope.launch { saveTimer(repo, id, tm).onFailure { snackbar.showSnackbar(errorText(it, lang)) } } } }
        }
        val ready = live.participants.count { it.left_at == null && it.ready_step == live.current_step }
        Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (ready > 0) Text(t("$ready מוכנות", "$ready ready"), color = soft, style = Type.label)
            Spacer(Modifier.weight(1f))
            if (host) {
                if (cur > 0) TextButton({ scope.launch { sendStep(repo, id, live) } }) { Text(t("הקודם", "Back"), color = Color.White) }
                if (cur < total - 1) TextButton({ scope.launch { HandsFreeNextStep(repo, id, live)(this) } }) { Text(t("הבא", "Next"), color = Color.White) }
            } else if (live.participants.none { it.user_id == meId && it.ready_step == live.current_step }) {
                TextButton({ scope.launch { markLiveReady(repo, id, live).onFailure { snackbar.showSnackbar(errorText(it, lang)) } } }) { Text(t("מוכנה", "Ready"), color = Color.White) }
            }
        }
    }
}

/** Hands-free for the live: the step commands heard while it shows, and what was heard. */
@Composable
internal fun LiveHandsFree(id: String, live: Live, version: Version, host: Boolean, meId: String?) {
    val context = LocalContext.current
    val lang = LocalLang.current
    val scope = rememberCoroutineScope()
    val state = rememberUpdatedState(live)
    val speaker = remember { Speaker(context) }
    val hf = remember(version.id, host) {
        val listener = VoiceCommandListener(version, host, scope, speaker, version.language, state, Graph.repo, id)
        HandsFree(context, version.language) { listener(it) }
    }
    DisposableEffect(hf) {
        hf.start()
        HandsFreeDisposable(hf, speaker)
    }
    val heard by hf.heard.collectAsState()
    Text(
        heard.ifEmpty { t("מקשיבה: הבא, הקודם, תקריאי, מוכנה", "Listening: next, back, read, ready") },
        Modifier.padding(horizontal = 14.dp, vertical = 4.dp).clip(RoundedCornerShape(50)).background(Color.Black.copy(alpha = 0.5f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White, style = Type.label, maxLines = 1,
    )
}

/**
 * One hands-free command: the host ([enabled]) moves the steps, anyone else's "next" says ready;
 * "read" reads the step aloud in [speech]; the chef's wake word is the voice chef's, not the live's.
 */
internal fun onVoiceCommand(version: Version, enabled: Boolean, scope: CoroutineScope, speaker: Speaker, speech: String, state: State<*>, repo: Repo, id: String, cmd: VoiceCommand): Any? {
    val live = state.value as Live
    return when (cmd) {
        VoiceCommand.Next -> scope.launch { if (enabled) HandsFreeNextStep(repo, id, live)(this) else markLiveReady(repo, id, live) }
        VoiceCommand.Back -> if (enabled) scope.launch { sendStep(repo, id, live) } else null
        VoiceCommand.Ready -> scope.launch { markLiveReady(repo, id, live) }
        VoiceCommand.Read -> version.steps.getOrNull(live.current_step)?.let { speaker.say(it.text, speech) }
        is VoiceCommand.Wake -> null
    }
}

/**
 * Going live: a title, a recipe, the mode, now or a date and time, and whether a draft is shared;
 * the live room opens once the server made it.
 */
@Composable
fun StartLiveScreen(recipe: String?) {
    val repo = Graph.repo
    val nav = LocalNav.current
    val lang = LocalLang.current
    val palette = LocalPalette.current
    val scope = rememberCoroutineScope()
    val recipes by repo.recipesById.collectAsState()
    val title = remember { mutableStateOf("") }
    val recipeId = remember { mutableStateOf(recipe.orEmpty()) }
    val mode = remember { mutableStateOf("cook_along") }
    val later = remember { mutableStateOf(false) }
    val date = remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    val time = remember { mutableStateOf("18:00") }
    val shareDraft = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val picking = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(palette.paper)) {
        TopBar(t("לייב", "Go live"), onBack = { nav.popBackStack() })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Field(title.value, { title.value = it }, t("כותרת", "Title"), Modifier.fillMaxWidth())
            val chosen = recipes[recipeId.value]
            QuietButton(chosen?.current?.let { titleFor(it, lang) } ?: t("לבחור מתכון", "Choose a recipe")) { picking.value = true }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("cook_along" to t("מבשלות יחד", "Cook along"), "demo" to t("הדגמה", "Demo")).forEach { (key, label) ->
                    Chip(label, mode.value == key) { mode.value = key }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Chip(t("עכשיו", "Now"), !later.value) { later.value = false }
                Chip(t("בתזמון", "Scheduled"), later.value) { later.value = true }
            }
            if (later.value) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Field(date.value, { date.value = it }, t("תאריך", "Date"), Modifier.weight(1f))
                Field(time.value, { time.value = it }, t("שעה", "Time"), Modifier.weight(1f))
            }
            if (chosen?.draft != null) Row(verticalAlignment = Alignment.CenterVertically) {
                Text(t("לשתף את הטיוטה", "Share the draft"), Modifier.weight(1f), style = Type.body, color = palette.ink)
                Switch(shareDraft.value, { shareDraft.value = it })
            }
            if (error.value.isNotEmpty()) Text(error.value, color = palette.accent, style = Type.bodySmall)
        }
        val badTime = t("תאריך או שעה לא תקינים", "Check the date and time")
        PrimaryButton(
            if (later.value) t("לתזמן", "Schedule") else t("לעלות לייב", "Go live"),
            Modifier.fillMaxWidth().padding(20.dp).navigationBarsPadding(),
            enabled = title.value.isNotBlank(), busy = busy.value,
        ) {
            val at = if (!later.value) Instant.now().toString()
            else runCatching { LocalDate.parse(date.value).atTime(LocalTime.parse(time.value)).atZone(ZoneId.systemDefault()).toInstant().toString() }
                .getOrElse { error.value = badTime; return@PrimaryButton }
            busy.value = true; error.value = ""
            scope.launch { startLiveRequest(repo, at, title, recipeId, mode, shareDraft, nav, lang, error, busy) }
        }
    }
    if (picking.value) RecipePickerSheet({ recipeId.value = it; picking.value = false }, { picking.value = false })
}
