package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.EmptyState
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.Loading
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.parseColor
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AskSheet(recipeId: String?, step: Int?, onDismiss: () -> Unit) {
    // The sheet navigates directly, so taking an option closes it through onDismiss and then moves
    // to the new route.
    val navController = com.rendalor.recipes.ui.common.localNav.current
    val palette = com.rendalor.recipes.ui.theme.localPalette.current
    val users by Graph.repo.users.collectAsState()
    val me by Graph.repo.me.collectAsState()

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = palette.paper,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp).navigationBarsPadding().padding(bottom = 20.dp),
        ) {
            SerifText(t("את מי לשאול?", "Who would you like to ask?"), Type.title)
            Spacer(Modifier.height(4.dp))
            Text(
                t(
                    "שאלה לאחת מכן נשארת פרטית, רק ביניכן, והמתכון מצורף אליה.",
                    "A question to a sister stays private between you two, with the recipe attached.",
                ),
                color = palette.inkSoft,
                style = Type.bodySmall,
            )
            Spacer(Modifier.height(16.dp))
            // Assistant row
            Row(
                Modifier.fillMaxWidth().clickable { onDismiss(); navController.navigate(Routes.chef(recipeId)) }
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(40.dp).clip(androidx.compose.foundation.shape.CircleShape)
                        .background(palette.paperDeep),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Outlined.AutoAwesome, null, Modifier.size(20.dp), tint = palette.accent)
                }
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(t("העוזר", "The assistant"), style = Type.body)
                    Text(
                        t(
                            "תשובה מיידית: תחליפים, הכפלות, מה עושים אם…",
                            "An instant answer: swaps, scaling, what if…",
                        ),
                        color = palette.inkSoft,
                        style = Type.label,
                    )
                }
            }
            Hairline()
            // Everyone except the current user is listed, by display name. While me is null,
            // nobody is filtered out.
            users.filter { it.id != me?.id }.sortedBy { it.display_name }.forEach { u ->
                Row(
                    Modifier.fillMaxWidth()
                        .clickable { onDismiss(); navController.navigate(Routes.ask(u.id, recipeId, step)) }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Avatar(u, 40.dp)
                    Spacer(Modifier.width(14.dp))
                    Text(u.display_name, Modifier.weight(1f), color = parseColor(u.signature_color), style = Type.body)
                }
            }
        }
    }
}

@Composable
fun AskScreen(toUserId: String, recipeId: String?, step: Int?) {
    val navController = com.rendalor.recipes.ui.common.localNav.current
    val palette = com.rendalor.recipes.ui.theme.localPalette.current
    val lang = com.rendalor.recipes.ui.theme.localLang.current
    val scope = rememberCoroutineScope()

    val usersById by Graph.repo.usersById.collectAsState()
    val recipesById by Graph.repo.recipesById.collectAsState()
    val user = usersById[toUserId]
    val recipe = recipeId?.let { recipesById[it] }

    var text by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize().imePadding()) {
        // The name stays empty until the users map contains the recipient.
        TopBar(t("שאלה ל", "A question for ") + (user?.display_name ?: ""), onBack = { navController.popBackStack() })
        Column(Modifier.weight(1f).padding(horizontal = 20.dp)) {
            // The context card appears only when the recipe is found and has a current version.
            recipe?.current?.let { version ->
                val step1 = step?.let { s -> version.steps.getOrNull(s - 1)?.text }
                RecipeContext(titleFor(version, lang), step1, step) {
                    navController.navigate(Routes.recipe(recipe.id))
                }
            }
            Spacer(Modifier.height(16.dp))
            Field(
                text, { text = it }, "",
                placeholder = t("מה רצית לשאול?", "What would you like to ask?"),
                singleLine = false, minLines = 4,
            )
            error?.let { Spacer(Modifier.height(8.dp)); Text(it, style = Type.bodySmall, color = palette.accent) }
            Spacer(Modifier.height(16.dp))
            PrimaryButton(
                text = t("שליחה", "Send"),
                modifier = Modifier.fillMaxWidth(),
                enabled = text.isNotBlank(),
                busy = sending,
                onClick = {
                    sending = true; error = null
                    scope.launch {
                        // sending is reset in finally on both paths, but the screen pops only
                        // after a successful send. On failure the exception message is shown, and
                        // a null message shows nothing.
                        try {
                            Graph.repo.askQuestion(
                                com.rendalor.recipes.data.AskRequest(
                                    to_user_id = toUserId, text = text.trim(),
                                    recipe_id = recipeId, step = step,
                                ),
                            )
                            navController.popBackStack()
                        } catch (e: Exception) {
                            error = e.message
                        } finally { sending = false }
                    }
                },
            )
        }
    }
}

@Composable
private fun RecipeContext(title: String, text: String?, step: Int?, onClick: () -> Unit) {
    val palette = com.rendalor.recipes.ui.theme.localPalette.current
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(3.dp)).background(palette.paperDeep)
            .clickable(onClick = onClick).padding(14.dp),
    ) {
        Eyebrow(
            if (step != null) t("על שלב $step במתכון", "About step $step of")
            else t("על המתכון", "About the recipe"),
        )
        Spacer(Modifier.height(4.dp))
        SerifText(title, Type.cardTitle, maxLines = 2)
        text?.let {
            Spacer(Modifier.height(6.dp))
            Text(
                it, color = palette.inkSoft,
                style = Type.bodySmall.copy(textDirection = TextDirection.Content),
                maxLines = 3,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
fun QuestionScreen(id: String) {
    val navController = com.rendalor.recipes.ui.common.localNav.current
    val palette = com.rendalor.recipes.ui.theme.localPalette.current
    val lang = com.rendalor.recipes.ui.theme.localLang.current
    val scope = rememberCoroutineScope()
    val repo = Graph.repo
    val questions by repo.questions.collectAsState()
    val usersById by repo.usersById.collectAsState()
    val recipesById by repo.recipesById.collectAsState()
    val me by repo.me.collectAsState()

    val question = questions.firstOrNull { it.id == id }
    var reply by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // Mark the question as read; failures are ignored.
    LaunchedEffect(id) { runCatching { repo.call("POST", "/questions/$id/read") } }

    // The question is looked up in the loaded list, so until the list contains this id the screen
    // shows a loader and returns early. The read call above has already been launched by then.
    if (question == null) {
        Column { TopBar(onBack = { navController.popBackStack() }); Loading() }
        return
    }
    val otherId = if (question.asker_id == me?.id) question.to_user_id else question.asker_id
    val other = usersById[otherId]

    LaunchedEffect(question.messages.size) {
        // The list starts with one header item for the recipe card, so the last message sits at
        // index messages.size rather than size - 1. The effect is keyed on the message count, so
        // it scrolls again whenever a message is added, for example after the refresh that follows
        // a send.
        if (question.messages.isNotEmpty()) listState.animateScrollToItem(question.messages.size)
    }

    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(other?.display_name ?: "", onBack = { navController.popBackStack() })
        LazyColumn(
            modifier = Modifier.weight(1f),
            state = listState,
            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                question.recipe_id?.let { rid ->
                    recipesById[rid]?.current?.let { v ->
                        RecipeContext(titleFor(v, lang), null, null) {
                            navController.navigate(Routes.recipe(rid))
                        }
                    }
                }
            }
            items(question.messages, key = { it.id }) { m ->
                val mine = m.sender_id == me?.id
                val isDeleted = m.deleted_at != null
                Column(Modifier.fillMaxWidth()) {
                    Column(
                        Modifier.clip(RoundedCornerShape(18.dp))
                            .background(if (mine) palette.inkSoft.copy(alpha = 0.20f) else palette.paperDeep)
                            .padding(horizontal = 14.dp, vertical = 9.dp),
                    ) {
                        // A deleted message shows the placeholder whatever text it still carries.
                        Text(if (isDeleted) t("הודעה נמחקה", "Message deleted") else m.text,
                            color = palette.ink, style = Type.body)
                    }
                }
            }
        }
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 8.dp).navigationBarsPadding(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Field(
                reply, { reply = it }, "",
                placeholder = t("תשובה…", "Reply…"),
                modifier = Modifier.weight(1f),
                singleLine = false,
            )
            IconAction(
                Icons.AutoMirrored.Outlined.Send, t("שליחה", "Send"), palette.accent,
                onClick = {
                    val txt = reply.trim()
                    if (txt.isNotEmpty()) {
                        // The field is cleared before the request starts, so a second tap before
                        // the send completes finds empty text and sends nothing. A failed send is
                        // swallowed and does not refill the field.
                        reply = ""
                        scope.launch {
                            try {
                                repo.call("POST", "/questions/$id/messages", QuestionMessageRequest(txt))
                                // The posted message is not added locally. It only appears once
                                // refreshQuestions updates the questions flow that this screen
                                // collects.
                                repo.refreshQuestions()
                            } catch (_: Exception) {}
                        }
                    }
                },
            )
        }
    }
}

@Composable
fun QuestionsScreen() {
    val navController = com.rendalor.recipes.ui.common.localNav.current
    val palette = com.rendalor.recipes.ui.theme.localPalette.current
    val lang = com.rendalor.recipes.ui.theme.localLang.current
    val questions by Graph.repo.questions.collectAsState()
    val usersById by Graph.repo.usersById.collectAsState()
    val recipesById by Graph.repo.recipesById.collectAsState()
    val me by Graph.repo.me.collectAsState()

    Column(Modifier.fillMaxSize()) {
        TopBar(t("שאלות", "Questions"), onBack = { navController.popBackStack() })
        // The empty state is drawn above the list, which is still composed but has no items.
        if (questions.isEmpty()) {
            EmptyState(
                t("אין עדיין שאלות", "No questions yet"),
                t(
                    "אפשר לשאול מתוך כל מתכון, בכפתור \"לשאול\".",
                    "Ask from any recipe with the \"Ask\" button.",
                ),
            )
        }
        LazyColumn {
            // Sorting compares ids as values, newest by id first. Keying rows by id keeps each
            // row's state attached to its question when the order changes.
            items(questions.sortedByDescending { it.id }, key = { it.id }) { q ->
                val otherId = if (q.asker_id == me?.id) q.to_user_id else q.asker_id
                val other = usersById[otherId]
                val last = q.messages.lastOrNull()
                // A row is unread only when the last message is not deleted, was not sent by me,
                // and read_at is still null. A question with no messages also counts as unread
                // when me is known, because a null sender differs from my id.
                val unread = !(last?.deleted_at != null) && last?.sender_id != me?.id && q.read_at == null
                val recipe = q.recipe_id?.let { recipesById[it]?.current }
                Column {
                    Row(
                        Modifier.fillMaxWidth().clickable { navController.navigate(Routes.question(q.id)) }
                            .padding(16.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        other?.let { Avatar(it, 40.dp) }
                        Spacer(Modifier.width(14.dp))
                        Column(Modifier.weight(1f)) {
                            Text(other?.display_name ?: "",
                                color = if (unread) palette.ink else palette.inkSoft, style = Type.body,
                                modifier = Modifier.alpha(if (unread) 1f else 0.75f))
                            recipe?.let {
                                Text(
                                    titleFor(it, lang),
                                    color = palette.accent, style = Type.label,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                )
                            }
                            Text(
                                if (last == null) "…" else (if (last.deleted_at != null) t("הודעה נמחקה", "Message deleted") else last.text),
                                color = palette.inkSoft, style = Type.label,
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    Hairline()
                }
            }
        }
    }
}

@Composable
fun QuestionRedirect(id: String) {
    val navController = com.rendalor.recipes.ui.common.localNav.current
    val questions by Graph.repo.questions.collectAsState()
    val me by Graph.repo.me.collectAsState()

    val question = questions.firstOrNull { it.id == id }
    // This is keyed on both question and me, so nothing happens until both have loaded. The
    // redirect pops itself before navigating, which keeps Back from landing on this screen and
    // redirecting again.
    androidx.compose.runtime.LaunchedEffect(question, me) {
        val mine = me
        if (question != null && mine != null) {
            val other = if (question.asker_id == mine.id) question.to_user_id else question.asker_id
            navController.popBackStack()
            navController.navigate(Routes.chat(other))
        }
    }
    Column { TopBar(onBack = { navController.popBackStack() }); Loading() }
}
