/*
 * Renders the messaging screens from the repository's state flows: a contact list that previews
 * each person's latest conversation, and a chat that merges every question thread with one person
 * into a single time-ordered stream. Threads are keyed by the other participant, which otherOf
 * computes from the current user, so both screens assign a thread to the same contact. A recipe
 * can be attached to the next chat message through a picker sheet, or recommended to several users
 * at once through a separate sheet. Sends run in coroutines on a caller-supplied scope, and a
 * Boolean state blocks repeated sends and drives the busy display.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.Question
import com.rendalor.recipes.data.QuestionMessage
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.RecipeCover
import com.rendalor.recipes.ui.common.RemoteImage
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ====================================================================================
// ===== MESSAGES / CHAT (תיבת הודעות ושיחה) =====
// ====================================================================================

// The other participant of a conversation, seen from the given user.
private fun Question.otherOf(meId: String?) = if (asker_id == meId) to_user_id else asker_id

@Composable
fun ConversationsScreen() {
    val nav = LocalNav.current; val p = LocalPalette.current; val lang = LocalLang.current
    // Holds every question thread; one contact can have several, and they are merged per contact
    // below.
    val all by Graph.repo.questions.collectAsState()
    val users by Graph.repo.users.collectAsState()
    val recipesById by Graph.repo.recipesById.collectAsState()
    val me by Graph.repo.me.collectAsState()
    // Recomputed only when all or me changes. While me is still null, otherOf compares asker_id
    // with null, so each thread is filed under its asker.
    val byPerson = remember(all, me) { all.groupBy { it.otherOf(me?.id) } }
    // All contacts except yourself, the most recent conversation first;
    // contacts without a conversation sink to the bottom.
    val people = users.filter { it.id != me?.id }.sortedByDescending { u ->
        byPerson[u.id]?.maxOfOrNull { it.last_message_at ?: "" } ?: ""
    }
    Column(Modifier.fillMaxSize()) {
        TopBar(t("הודעות", "Messages"), onBack = { nav.popBackStack() })
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
            // Rows are keyed by user id, so a row keeps its identity when new messages reorder the
            // list.
            items(people, key = { it.id }) { u ->
                val th = byPerson[u.id].orEmpty()
                // Picks this contact's thread with the latest last_message_at, compared as
                // strings; null when the contact has no threads.
                val last = th.maxByOrNull { it.last_message_at ?: "" }
                // Takes the final element of that thread's messages as its newest; null when the
                // thread has no messages.
                val lastMsg = last?.messages?.lastOrNull()
                // Tapping opens the chat with this user; the unread dot is cleared later by the
                // read call in ChatScreen's effect, not here.
                Row(
                    Modifier.fillMaxWidth()
                        .clickable(onClick = OpenChatAction(nav, u))
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Avatar(u, 46.dp, border = true)
                    Spacer(Modifier.width(12.dp))
                    // The username is shown as typed.
                    Column(Modifier.weight(1f)) {
                        Text(u.display_name, color = p.ink, style = Type.cardTitle)
                        // Non-empty text wins and is cut to its first 48 characters. Otherwise a
                        // label is derived from the message, and with no thread at all orEmpty
                        // turns the null into an empty line. The recipe title comes from the
                        // thread's recipe_id, not the message's. E.g. an empty recommend message
                        // whose thread points to a loaded recipe shows "Recommended <title>".
                        Text(lastMsg?.text?.takeIf { it.isNotEmpty() }?.take(48) ?: last?.let { msg ->
                            // Without text, describe the message by its card type.
                            val title = msg.recipe_id?.let { recipesById[it]?.current?.let { c -> titleFor(c, lang) } }
                            when {
                                // Branches are tried in order: a recommendation names its recipe
                                // when the title resolves, otherwise it falls back to the generic
                                // line.
                                lastMsg?.kind == "recommend" && title != null -> t("המליצה על ${title}", "Recommended ${title}")
                                lastMsg?.kind == "recommend" -> t("נשלחה המלצה", "Sent a recommendation")
                                // A question gets its own label only when no title resolves; a
                                // question with a title falls through to the photo check and
                                // otherwise shows an empty line.
                                lastMsg?.kind == "question" && title == null -> t("שאלה: ${lastMsg.text}", "Question: ${lastMsg.text}")
                                lastMsg?.media_id != null -> t("תמונה", "Photo")
                                else -> ""
                            }
                        }.orEmpty(), color = p.inkSoft, style = Type.bodySmall, maxLines = 1)
                    }
                    // The dot appears if any of the contact's threads is unread, not only the
                    // newest one.
                    if (th.any { it.unread })
                        Box(Modifier.size(9.dp).background(p.accent, CircleShape))
                }
                Hairline()
            }
        }
    }
}

@Composable
fun ChatScreen(userId: String, initialRecipeId: String? = null) {
    val nav = LocalNav.current; val p = LocalPalette.current; val lang = LocalLang.current
    // The scope is cancelled when ChatScreen leaves composition, and sends launched in it are
    // cancelled with it.
    val scope = rememberCoroutineScope(); val host = LocalSnackbar.current
    val repo = Graph.repo
    val all by repo.questions.collectAsState()
    // The State holders are kept, not only their values, because ChatMessageItem receives the
    // holders for users, recipes, posts and me.
    val usersState = repo.usersById.collectAsState(); val users by usersState
    val recipesState = repo.recipesById.collectAsState(); val recipesById by recipesState
    val postsState = repo.posts.collectAsState()
    val meState = repo.me.collectAsState(); val me by meState
    // Null until usersById contains userId; the title bar then shows an empty name.
    val other = users[userId]
    // Every thread whose other participant is userId, possibly several; the filter runs on each
    // recomposition.
    val thread = all.filter { it.otherOf(me?.id) == userId }
    // Flattens threads into (thread, message) pairs so each message keeps its thread, then orders
    // them by created_at as a string, with missing times first. E.g. thread A holding a1 at 10:02
    // and thread B holding b1 at 10:01 become [(B, b1), (A, a1)]. Recomputed when thread differs
    // by equality.
    val msgs = remember(thread) { thread.flatMap { q -> q.messages.map { q to it } }.sortedBy { it.second.created_at ?: "" } }
    // The holder itself goes to ChatSendClick, which can then read and clear the text outside this
    // composable; the delegated var serves the field.
    val inputState = remember { mutableStateOf("") }; var input by inputState
    // The recipe attached to the next sent message (null = general message).
    // Prefilled from initialRecipeId; can be changed or removed before sending.
    val attachedState = remember { mutableStateOf(initialRecipeId) }; var attachedRecipeId by attachedState
    var recipePickerOpen by remember { mutableStateOf(false) }
    // Passed to ChatSendClick; in sendMessage, true means a send is in flight, and further sends
    // are dropped.
    val sendingState = remember { mutableStateOf(false) }
    // Shared by the LazyColumn and the effect's scrollToItem.
    val listState = rememberLazyListState()
    // Opening the chat marks the conversation as read.
    LaunchedEffect(userId, msgs.size) {
        // The effect restarts when the user or the message count changes, cancelling the previous
        // run. The read call is made only while some thread is unread, and runCatching swallows
        // its failure so the scroll still runs. E.g. with 5 messages the scroll targets index 4,
        // the last item.
        if (thread.any { it.unread }) {
            runCatching { repo.call("POST", "/conversations/$userId/read") }
        }
        // Auto-scroll to the bottom — both when opening the chat and whenever
        // someone writes — so the latest message doesn't stay hidden below.
        if (msgs.isNotEmpty()) listState.scrollToItem(msgs.size - 1)
    }
    // imePadding lifts the composer above the keyboard, and the list fills the remaining height
    // through weight(1f).
    Column(Modifier.fillMaxSize().imePadding()) {
        Row(Modifier.fillMaxWidth().background(p.paper).padding(top = 0.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                // Title bar: the other user's avatar and name, shown as typed.
                TopBar(other?.display_name.orEmpty(), onBack = { nav.popBackStack() }, leading = { Avatar(other, 34.dp); Spacer(Modifier.width(12.dp)) })
            }
        }
        Hairline()
        // Conversation — mine from the start side, the other's from the end;
        // a recommendation opens the recipe.
        LazyColumn(Modifier.weight(1f), state = listState, contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The placeholder is emitted only when there are no messages, so list indices equal
            // message indices whenever the effect scrolls.
            if (msgs.isEmpty()) item {
                Box(Modifier.fillMaxWidth().padding(top = 80.dp), contentAlignment = Alignment.Center) { Text(t("אין הודעות עדיין — שאלו משהו מתוך מתכון", "No messages yet — ask something from a recipe"), color = LocalPalette.current.inkSoft, style = Type.bodySmall) }
            }
            // Built on each recomposition from the state holders; the result is invoked once per
            // index with the item scope as its first argument.
            val chatItems = ChatMessageItem(msgs, recipesState, meState, nav, postsState, usersState)
            // Keys are message ids, and Compose requires keys to be unique within one list.
            items(msgs.size, key = { msgs[it].second.id }) { i -> chatItems(this, i) }
        }
        // Attached-recipe chip above the composer — tap the close icon to remove it.
        attachedRecipeId?.let { rid ->
            recipesById[rid]?.let { rec ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).clip(RoundedCornerShape(10.dp)).background(p.paperDeep).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The chip shows only when the attached id resolves in recipesById; an id not
                    // loaded yet stays attached but draws nothing.
                    Icon(Icons.Outlined.MenuBook, null, Modifier.size(16.dp), tint = p.accent)
                    Spacer(Modifier.width(8.dp))
                    Text(t("על: ", "About: ") + (rec.current?.let { titleFor(it, lang) }.orEmpty()), color = p.ink, style = Type.bodySmall, modifier = Modifier.weight(1f), maxLines = 1)
                    // Clearing the id hides the chip and returns the attach icon to its neutral
                    // tint.
                    IconAction(Icons.Outlined.Close, t("בלי מתכון","No recipe"), p.inkSoft) { attachedRecipeId = null }
                }
            }
        }
        Hairline()
        // Composer: attach-recipe button (one tap → picker of recipes) on the
        // start side, message field, send button.
        Row(Modifier.padding(horizontal = 8.dp, vertical = 6.dp).navigationBarsPadding(), verticalAlignment = Alignment.CenterVertically) {
            // The tint shows whether a recipe is attached; the tap only opens the picker, and a
            // pick replaces any current attachment.
            IconAction(Icons.Outlined.MenuBook, t("לצרף מתכון", "Attach a recipe"), if (attachedRecipeId != null) p.accent else p.inkSoft) { recipePickerOpen = true }
            Field(input, { input = it }, "", Modifier.weight(1f), false, placeholder = t("הודעה…", "Message…"))
            // The handler receives the state holders rather than their current values, together
            // with the screen's scope, snackbar host and language.
            IconAction(Icons.AutoMirrored.Outlined.Send, t("שליחה","Send"), p.accent, onClick = ChatSendClick(scope, inputState, sendingState, repo, userId, attachedState, host, lang))
        }
    }
    // The recipe picker opens as a bottom sheet over the chat and returns here.
    if (recipePickerOpen) {
        // A pick stores the id and closes the sheet in one step; dismissing leaves the current
        // attachment unchanged.
        RecipePickerSheet(onPick = { attachedRecipeId = it; recipePickerOpen = false }, onDismiss = { recipePickerOpen = false })
    }
}

// One message bubble: mine from the start side, the other's from the end.
@Composable
internal fun Bubble(m: QuestionMessage, mine: Boolean) {
    val p = LocalPalette.current; val lang = LocalLang.current
    // Start and End follow layout direction, so in a right-to-left layout the user's own bubbles
    // sit on the right.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.Start else Arrangement.End, verticalAlignment = Alignment.Top) {
        // Width is capped at 300dp; own bubbles get the accent at 14% alpha, the other person's
        // use paperDeep.
        Column(Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(18.dp)).background(if (mine) p.accent.copy(alpha = 0.14f) else p.paperDeep).padding(horizontal = 14.dp, vertical = 9.dp), horizontalAlignment = Alignment.Start) {
            // An attached image is drawn above the text as a fixed 200dp square, requested at the
            // "medium" size.
            m.media_id?.let { RemoteImage(it, "medium", Modifier.size(200.dp).clip(RoundedCornerShape(12.dp))); Spacer(Modifier.height(6.dp)) }
            // TextDirection.Content takes direction from the text itself, so an English message in
            // a Hebrew interface still reads left to right.
            Text(m.text, color = p.ink, style = Type.body.copy(textDirection = TextDirection.Content))
            // A message without created_at shows an empty time line instead of a relative time.
            val time = m.created_at?.let { ago(it, lang) } ?: ""
            Text(time, color = p.inkSoft, style = Type.label)
        }
    }
}

// Compact chip showing the recipe (and step, if any) a message refers to;
// tapping it opens the recipe.
@Composable
internal fun ChatRecipeHeader(r: Recipe, stepNumber: Int?, posts: List<Post>, onClick: () -> Unit) {
    val p = LocalPalette.current; val lang = LocalLang.current
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
        // RoundedCornerShape(50) means 50 percent corners, a full pill; the small start padding
        // keeps the round cover close to the edge.
        Row(Modifier.clip(RoundedCornerShape(50)).border(0.8.dp, p.stone, RoundedCornerShape(50)).clickable(onClick = onClick).padding(start = 4.dp, top = 4.dp, end = 12.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // coverMap(posts) is rebuilt on each recomposition and passed to coverId to choose
            // this recipe's cover.
            RecipeCover(r.current, coverId(r, coverMap(posts)), Modifier.size(26.dp).clip(CircleShape), null, true)
            Spacer(Modifier.width(8.dp))
            // The suffix is added only when stepNumber is non-null; e.g. step 3 appends " · step
            // 3" to the English title.
            val step = stepNumber?.let { tr(lang, " · שלב $it", " · step $it") }.orEmpty()
            Text((r.current?.let { titleFor(it, lang) }.orEmpty()) + step, color = p.ink, style = Type.label, maxLines = 1)
        }
    }
}

// A recommendation sent into the chat — a card with the recipe cover, a
// badge naming the recommender, the title and an optional note; tapping it
// opens the recommended recipe.
@Composable
internal fun RecommendBubble(r: Recipe, m: QuestionMessage, mine: Boolean, senderName: String, posts: List<Post>, onClick: () -> Unit) {
    val p = LocalPalette.current; val lang = LocalLang.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.Start else Arrangement.End, verticalAlignment = Alignment.Top) {
        Column(Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(18.dp)).background(p.paperDeep).border(0.8.dp, p.accent.copy(alpha = 0.35f), RoundedCornerShape(18.dp)).clickable(onClick = onClick)) {
            // aspectRatio(1.5f) makes the height two thirds of the width; at the 280dp cap the
            // cover is about 187dp tall.
            Box(Modifier.fillMaxWidth().aspectRatio(1.5f)) {
                RecipeCover(r.current, coverId(r, coverMap(posts)), Modifier.fillMaxSize())
                Row(Modifier.align(Alignment.TopStart).padding(8.dp).clip(RoundedCornerShape(50)).background(Color.Black.copy(alpha = 0.5f)).padding(horizontal = 8.dp, vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Favorite, null, Modifier.size(12.dp), tint = Color(0xFFE8B79C))
                    Spacer(Modifier.width(4.dp))
                    // The badge text depends on mine; senderName appears only on the other
                    // person's cards.
                    Text(if (mine) t("המלצת", "You recommended") else t("$senderName ממליצה", "$senderName recommends"), color = Color.White, style = Type.label)
                }
            }
            Column(Modifier.padding(12.dp)) {
                SerifText(r.current?.let { titleFor(it, lang) }.orEmpty(), Type.cardTitle, maxLines = 2)
                // The note line appears only when the message text has non-whitespace content.
                if (m.text.isNotBlank()) Text(m.text, color = p.ink, style = Type.bodySmall.copy(textDirection = TextDirection.Content))
                // With no created_at, the footer ends with the separator and no time.
                Text(t("לפתוח את המתכון", "Open the recipe") + " · " + (m.created_at?.let { ago(it, lang) } ?: ""), color = p.accent, style = Type.label)
            }
        }
    }
}

// A bottom sheet for picking a recipe: a search field and up to 30 matching
// recipes in a scrollable column; tapping a row is the pick.
@Composable
fun RecipePickerSheet(onPick: (String) -> Unit, onDismiss: () -> Unit) {
    val p = LocalPalette.current; val lang = LocalLang.current
    val recipes by Graph.repo.recipes.collectAsState()
    val categories by Graph.repo.categories.collectAsState()
    var query by remember { mutableStateOf("") }
    // skipPartiallyExpanded opens the sheet at full height rather than half way.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = p.paper) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).navigationBarsPadding()) {
            SerifText(t("על איזה מתכון?", "Which recipe?"), Type.title)
            Spacer(Modifier.height(10.dp))
            Field(query, { query = it }, "", placeholder = t("חיפוש מתכון", "Find a recipe"))
            // A plain scrolling Column, not a lazy list: every row, at most 30, is composed, and
            // the height stops at 420dp.
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                // Search reruns on each recomposition, so each keystroke; take(30) keeps the first
                // 30 of whatever searchRecipes returns.
                searchRecipes(recipes, SearchQuery(query), categories, true).take(30).forEach { r ->
                    Text(r.current?.let { titleFor(it, lang) }.orEmpty(), Modifier.fillMaxWidth().clickable { onPick(r.id) }.padding(vertical = 11.dp), style = Type.body)
                    Hairline()
                }
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

// "To whom shall I recommend?" — multi-select of users, an optional personal
// note, one tap to send the recommendation to every selected user. The send runs in the
// screen's [scope], which outlives the sheet, so its confirmation shows after the sheet closes.
@Composable
fun RecommendSheet(recipe: Recipe, scope: CoroutineScope, onDismiss: () -> Unit) {
    val p = LocalPalette.current; val lang = LocalLang.current
    val host = LocalSnackbar.current
    val users by Graph.repo.users.collectAsState()
    val me by Graph.repo.me.collectAsState()
    // Ids of the selected users. A snapshot list, so adding or removing an id recomposes the
    // avatars and the button's enabled state.
    val chosen = remember { mutableStateListOf<String>() }
    var note by remember { mutableStateOf("") }
    // Set before the launch and reset through onSendingChange at the end of sendRecommendation.
    var sending by remember { mutableStateOf(false) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = p.paper) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp).navigationBarsPadding().padding(bottom = 20.dp).imePadding()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Favorite, null, Modifier.size(22.dp), tint = p.accent)
                Spacer(Modifier.width(10.dp)); SerifText(t("להמליץ למי?", "Recommend to whom?"), Type.title)
            }
            Text(recipe.current?.let { titleFor(it, lang) }.orEmpty(), color = p.inkSoft, style = Type.bodySmall)
            Spacer(Modifier.height(16.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Every user except yourself; tapping toggles the selection.
                users.filter { it.id != me?.id }.forEach { u ->
                    val on = u.id in chosen
                    // on is read at composition, so each tap toggles from the state the row was
                    // drawn with.
                    Column(Modifier.clickable { if (on) chosen.remove(u.id) else chosen.add(u.id) }, horizontalAlignment = Alignment.CenterHorizontally) {
                        // The avatar border marks a selected user.
                        Avatar(u, 54.dp, border = on)
                        Text(u.display_name, color = p.ink, style = Type.label, modifier = Modifier.width(70.dp), textAlign = TextAlign.Center, maxLines = 1)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            Field(note, { note = it }, "", Modifier, false, placeholder = t("מילה ממך (לא חובה)", "A word from you (optional)"))
            Spacer(Modifier.height(16.dp))
            // Enabled only with at least one recipient; busy shows progress while the send runs.
            PrimaryButton(t("לשלוח המלצה", "Send the recommendation"), Modifier.fillMaxWidth(), enabled = chosen.isNotEmpty(), busy = sending,
                onClick = {
                    sending = true
                    scope.launch {
                        // chosen is passed as the live list; sendRecommendation copies it before
                        // iterating.
                        sendRecommendation(recipe, chosen, note, onDismiss, host, lang, onSendingChange = { sending = it })
                    }
                })
        }
    }
}

// Sends the trimmed text of the chat field; blank text or a send in flight sends nothing.
fun sendMessage(scope: CoroutineScope, textState: MutableState<String>, sendingState: MutableState<Boolean>, repo: Repo, userId: String,
                attachedState: MutableState<String?>, snackbar: SnackbarHostState, lang: String) {
    // E.g. "  hi " becomes "hi", while "   " trims to empty and returns without touching any
    // state.
    val v = textState.value.trim()
    if (v.isEmpty() || sendingState.value) return
    // Both states change before the launch, so a second tap in the same frame sees sending as true
    // and returns; the field is cleared while the send is still pending.
    sendingState.value = true; textState.value = ""
    // ChatSend receives the trimmed text and the holders, and its result is invoked with the
    // launched coroutine's scope.
    scope.launch { ChatSend(repo, userId, v, attachedState, snackbar, lang, textState, sendingState)(this) }
}

// Sends the recipe with the note to each chosen user as a "recommend" message, then closes the sheet.
suspend fun sendRecommendation(recipe: Recipe, userIds: List<String>, note: String, onDismiss: () -> Unit, snackbar: SnackbarHostState,
                               lang: String, onSendingChange: (Boolean) -> Unit) {
    // One runCatching covers every request, so the first failure stops the loop: earlier users
    // already have the message and later ones do not. E.g. with three users and the second
    // failing, only the first receives it, and the error shows while the sheet stays open.
    runCatching {
        // toList iterates a copy, so selection changes during the send don't alter the loop.
        userIds.toList().forEach { u ->
            Graph.repo.call("POST", "/conversations/$u/messages", "{\"text\":" + Repo.q(note.trim()) + ",\"recipe_id\":" + Repo.q(recipe.id) + "}")
        }
    }.onSuccess {
        // On success the sheet closes first, then the confirmation shows in the caller's snackbar
        // host.
        onDismiss()
        // showSnackbar suspends until the snackbar is dismissed, so the busy flag is reset only
        // after it goes away.
        snackbar.showSnackbar(tr(lang, "ההמלצה נשלחה", "Recommendation sent"))
    }.onFailure { snackbar.showSnackbar(errorText(it, lang)) }
    // Runs after both success and failure, and only after the snackbar finishes.
    onSendingChange(false)
}
