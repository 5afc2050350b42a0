/*
 * Compose screens for asking another user, or the assistant, about a recipe and for following the
 * resulting private threads. AskSheet picks the recipient and navigates on; AskScreen writes the
 * question and hands sending to SubmitQuestionClick; QuestionScreen shows one thread and posts
 * replies; QuestionsScreen lists every thread; QuestionRedirect swaps itself for a chat route.
 * Each screen collects the shared flows of Graph.repo as Compose state, so it redraws whenever the
 * repository emits new users, recipes or questions. Several places pass State or MutableState
 * objects rather than values, so that helpers can read or write them later from outside
 * composition.
 */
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

/**
 * Bottom sheet offering the assistant first and then every other user; each row closes the sheet
 * before navigating, passing recipeId and step on unchanged, nulls included.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AskSheet(recipeId: String?, step: Int?, onDismiss: () -> Unit) {
    val navController = com.rendalor.recipes.ui.common.localNav.current
    val palette = com.rendalor.recipes.ui.theme.localPalette.current
    val users by Graph.repo.users.collectAsState()
    // me can be null before the current user has loaded; the filter below relies on that.
    val me by Graph.repo.me.collectAsState()

    // skipPartiallyExpanded opens the sheet straight to full height instead of stopping half open.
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
            // Drops the current user and orders the rest by display_name in plain string order;
            // while me is null, me?.id is null and no user is dropped.
            users.filter { it.id != me?.id }.sortedBy { it.display_name }.forEach { u ->
                Row(
                    Modifier.fillMaxWidth()
                        .clickable { onDismiss(); navController.navigate(Routes.ask(u.id, recipeId, step)) }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Avatar(u, 40.dp)
                    Spacer(Modifier.width(14.dp))
                    // Each name is tinted with the user's own signature_color, parsed from its
                    // stored string.
                    Text(u.display_name, Modifier.weight(1f), color = parseColor(u.signature_color), style = Type.body)
                }
            }
        }
    }
}

/**
 * Compose screen for a new question to one user, optionally tied to a recipe and a 1-based step
 * number.
 */
@Composable
fun AskScreen(user: String, recipe: String?, step: Int?) {
    val toUserId = user; val recipeId = recipe
    val navController = com.rendalor.recipes.ui.common.localNav.current
    val palette = com.rendalor.recipes.ui.theme.localPalette.current
    val lang = com.rendalor.recipes.ui.theme.localLang.current
    val scope = rememberCoroutineScope()

    val usersById by Graph.repo.usersById.collectAsState()
    val recipesById by Graph.repo.recipesById.collectAsState()
    // other stays null until usersById holds toUserId, and the top bar then shows only the prefix.
    val other = usersById[toUserId]
    val recipeRow = recipeId?.let { recipesById[it] }

    // The state holders are kept as objects, not only as delegates, because SubmitQuestionClick
    // receives them and writes text, sending and error when the send finishes.
    val textState = remember { mutableStateOf("") }; var text by textState
    val sendingState = remember { mutableStateOf(false) }; val sending by sendingState
    val errorState = remember { mutableStateOf<String?>(null) }; val error by errorState

    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(t("שאלה ל", "A question for ") + (other?.display_name ?: ""), onBack = { navController.popBackStack() })
        Column(Modifier.weight(1f).padding(horizontal = 20.dp)) {
            // The context card appears only once the recipe is loaded and has a current version;
            // step is 1-based, so step 3 reads steps[2], and a step outside the list gives a null
            // text and a card without the step line.
            recipeRow?.current?.let { version ->
                val stepText = step?.let { s -> version.steps.getOrNull(s - 1)?.text }
                RecipeContext(titleFor(version, lang), stepText, step) {
                    navController.navigate(Routes.recipe(recipeRow.id))
                }
            }
            Spacer(Modifier.height(16.dp))
            Field(
                text, { text = it }, "",
                placeholder = t("מה רצית לשאול?", "What would you like to ask?"),
                singleLine = false, minLines = 4,
            )
            // The error slot stays empty until the send path writes errorState.
            error?.let { Spacer(Modifier.height(8.dp)); Text(it, style = Type.bodySmall, color = palette.accent) }
            Spacer(Modifier.height(16.dp))
            // Blank text disables the button, and busy shows the sending state while the request
            // runs.
            PrimaryButton(
                text = t("שליחה", "Send"),
                modifier = Modifier.fillMaxWidth(),
                enabled = text.isNotBlank(),
                busy = sending,
                onClick = SubmitQuestionClick(scope, textState, errorState, toUserId, recipeId, step, sendingState, navController, lang),
            )
        }
    }
}

/**
 * Tappable card naming the recipe and, when step is set, the step being asked about, with up to
 * three lines of that step's text.
 */
@Composable
internal fun RecipeContext(title: String, text: String?, step: Int?, onClick: () -> Unit) {
    val palette = com.rendalor.recipes.ui.theme.localPalette.current
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(3.dp)).background(palette.paperDeep)
            .clickable(onClick = onClick).padding(14.dp),
    ) {
        // The English label ends in "of" because the recipe title follows directly beneath it.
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

/**
 * Compose screen for one question thread: marks it read, shows the recipe header and message
 * bubbles, and sends replies.
 */
@Composable
fun QuestionScreen(id: String) {
    val navController = com.rendalor.recipes.ui.common.localNav.current
    val palette = com.rendalor.recipes.ui.theme.localPalette.current
    val lang = com.rendalor.recipes.ui.theme.localLang.current
    val snackbar = com.rendalor.recipes.ui.common.LocalSnackbar.current
    val scope = rememberCoroutineScope()
    val repo = Graph.repo
    val questions by repo.questions.collectAsState()
    val usersById by repo.usersById.collectAsState()
    // recipesState and meState are passed on as State objects, so the item builders read their
    // current values when items compose.
    val recipesState = repo.recipesById.collectAsState()
    val meState = repo.me.collectAsState(); val me by meState

    val question = questions.firstOrNull { it.id == id }
    var reply by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // Mark the question as read; failures are ignored.
    LaunchedEffect(id) { runCatching { repo.call("POST", "/questions/$id/read") } }

    // Until the questions flow contains this id, only a loading bar is drawn, and the early return
    // skips the scroll effect and the list.
    if (question == null) {
        Column { TopBar(onBack = { navController.popBackStack() }); Loading() }
        return
    }
    // The other party is whichever side is not me; while me is null, asker_id never matches, so
    // the asker is shown.
    val otherId = if (question.asker_id == me?.id) question.to_user_id else question.asker_id
    val other = usersById[otherId]

    // Keyed on the message count, so it runs again whenever a message arrives. Index 0 is the
    // header, so the last of n messages sits at index n: with 3 messages it scrolls to item 3.
    LaunchedEffect(question.messages.size) {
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
            val header = QuestionRecipeContextItem(question, recipesState, lang, navController)
            item { header(this) }
            val bubble = QuestionMessageItem(question.messages, meState, palette, lang)
            // Keying by message id keeps each bubble tied to its message when the list changes.
            items(question.messages.size, key = { question.messages[it].id }) { bubble(this, it) }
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
                        // the send completes finds empty text and sends nothing. A failed send
                        // puts the reply back, unless a new one was typed, and says why.
                        reply = ""
                        // The launch uses the remembered scope, so it is cancelled if the screen
                        // leaves composition.
                        scope.launch {
                            PostQuestionMessage(repo, id, txt)(this).onFailure {
                                if (reply.isEmpty()) reply = txt
                                // The failure is turned into a message in the current language
                                // before being shown in the snackbar.
                                snackbar.showSnackbar(com.rendalor.recipes.ui.common.errorText(it, lang))
                            }
                        }
                    }
                },
            )
        }
    }
}

/**
 * Compose screen listing every question thread; each row is drawn by QuestionsListItem from the
 * current users, recipes and me.
 */
@Composable
fun QuestionsScreen() {
    val navController = com.rendalor.recipes.ui.common.localNav.current
    val palette = com.rendalor.recipes.ui.theme.localPalette.current
    val lang = com.rendalor.recipes.ui.theme.localLang.current
    val questions by Graph.repo.questions.collectAsState()
    val usersState = Graph.repo.usersById.collectAsState()
    val recipesState = Graph.repo.recipesById.collectAsState()
    val meState = Graph.repo.me.collectAsState()

    Column(Modifier.fillMaxSize()) {
        TopBar(t("שאלות", "Questions"), onBack = { navController.popBackStack() })
        // The empty message is shown above a list that still composes, with zero items.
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
            // Ids are compared as strings, descending, so the order follows the lexicographic
            // order of the id format.
            val sorted = questions.sortedByDescending { it.id }
            val row = QuestionsListItem(sorted, navController, usersState, meState, palette, lang, recipesState)
            // Items are keyed by question id so rows keep their identity when the list re-sorts.
            items(sorted.size, key = { sorted[it].id }) { with(row) { invoke(it) } }
        }
    }
}

/**
 * Compose screen that waits for the question and the current user, then replaces itself with the
 * chat route for the other party.
 */
@Composable
fun QuestionRedirect(id: String) {
    val navController = com.rendalor.recipes.ui.common.localNav.current
    val questions by Graph.repo.questions.collectAsState()
    val me by Graph.repo.me.collectAsState()

    val question = questions.firstOrNull { it.id == id }
    // Keyed on both values, so it runs again as each of them arrives, and it acts only once both
    // are non-null.
    androidx.compose.runtime.LaunchedEffect(question, me) {
        // Copied into a local because me is a delegated property and would not smart-cast after
        // the null check.
        val mine = me
        if (question != null && mine != null) {
            val other = if (question.asker_id == mine.id) question.to_user_id else question.asker_id
            // Popping before navigating keeps this redirect off the back stack, so Back from the
            // chat skips it.
            navController.popBackStack()
            navController.navigate(Routes.chat(other))
        }
    }
    // Loading stays on screen until the effect navigates; if the question never appears, Back is
    // the only way out.
    Column { TopBar(onBack = { navController.popBackStack() }); Loading() }
}

// Sends the question through PostQuestionAction; blank text or a send in flight sends nothing.
fun submitQuestion(scope: kotlinx.coroutines.CoroutineScope, text: androidx.compose.runtime.MutableState<String>,
                   error: androidx.compose.runtime.MutableState<String?>, toUserId: String, recipeId: String?, step: Int?,
                   busy: androidx.compose.runtime.MutableState<Boolean>, nav: androidx.navigation.NavHostController, lang: String) {
    // Whitespace-only text is rejected here as well as by the disabled button, and busy blocks a
    // second send while one is running.
    if (text.value.isBlank() || busy.value) return
    // busy is set before the launch, so a repeat call in the same frame already returns at the
    // guard, and any earlier error is cleared.
    busy.value = true; error.value = null
    // The MutableState objects are handed to PostQuestionAction, which can then update text, error
    // and busy once the request ends.
    scope.launch { PostQuestionAction(toUserId, recipeId, step, text, nav, lang, error, busy)(this) }
}
