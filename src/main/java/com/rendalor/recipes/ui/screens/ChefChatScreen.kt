/*
 * Runs a chat with an AI chef assistant, either about one recipe or in general. ChefScreen keeps
 * the message list, thread id, input text and busy flag in remembered state and passes them as
 * MutableState objects to askChef, which posts each prompt and appends the reply. On first display
 * for a recipe, the screen may load a saved thread from the server to resume it. The list shows
 * the messages, a status line while a request is pending, and tappable starter prompts while the
 * chat is empty.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.*
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Sends the prompt and appends the assistant's reply to the chat.
fun askChef(
    messages: SnapshotStateList<ChatMsg>, scope: CoroutineScope, busy: MutableState<Boolean>, text: MutableState<String>, listState: LazyListState,
    repo: Repo, recipeId: String?, lang: String, thread: MutableState<String>, prompt: String
) {
    // These delegated locals read and write the caller's MutableState objects, so each assignment
    // here is seen by ChefScreen and triggers recomposition.
    var thinking by busy; var input by text; var threadId by thread
    // The busy flag stops a second prompt from being sent while one is still waiting for its
    // reply.
    if (prompt.isBlank() || thinking) return
    // The user's message and the cleared input appear at once, before the network call. Setting
    // busy here blocks any further sends until the coroutine resets it.
    messages.add(ChatMsg("user", prompt)); input = ""; thinking = true
    scope.launch {
        // One endpoint serves a recipe's chat and the general one (recipe_id null); the reply's
        // message_index names the proposal that /ai/chef/apply saves as a draft.
        runCatching {
            // The recipe id, prompt and thread id each go through Repo.q before being placed into
            // the JSON body, while the language code is inserted between quotes as it is.
            repo.api.post("/ai/chef", """{"recipe_id":${Repo.q(recipeId)},"message":${Repo.q(prompt)},"thread_id":${Repo.q(threadId)},"language":"$lang"}""")
        }.onSuccess { res ->
            // If the response has no thread id, the previous one is kept so the conversation
            // continues. The proposal flag is set only when "proposal" is a JSON object.
            threadId = str(res, "thread_id") ?: threadId
            // A missing answer gives an empty bubble. A missing or non-numeric message_index
            // becomes -1, so "3" gives 3 and "abc" gives -1.
            messages.add(ChatMsg("assistant", str(res, "answer") ?: "", res["proposal"] is JsonObject, str(res, "message_index")?.toIntOrNull() ?: -1))
        }.onFailure { messages.add(ChatMsg("error", errorText(it, lang))) }
        // The flag is cleared after either outcome, so the Send action and the suggestions work
        // again after a failed request.
        thinking = false
        // This scrolls to the newest item. With five messages the target index is 4; the status
        // line is already gone because busy was just cleared.
        messages.lastOrNull()?.let { listState.animateScrollToItem(messages.size - 1) }
    }
}

@Composable
fun ChefScreen(recipeId: String?) {
    val nav = LocalNav.current; val P = LocalPalette.current; val lang = LocalLang.current
    val repo = Graph.repo; val scope = rememberCoroutineScope()
    // The recipe comes from the repository's collected map. It stays null for the general chat, or
    // while the map has no entry for the id.
    val map by repo.recipesById.collectAsState()
    val recipe = recipeId?.let { map[it] }
    val messages = remember { mutableStateListOf<ChatMsg>() }
    // The state objects are kept as well as their delegates, because askChef and ChefMessageItem
    // need the holders so they can write back to them.
    val threadState = remember { mutableStateOf("") }; var threadId by threadState
    val inputState = remember { mutableStateOf("") }; var input by inputState
    val thinkingState = remember { mutableStateOf(false) }; val thinking by thinkingState
    val listState = rememberLazyListState()

    // This binds the screen's remembered state, so both the suggestions and the Send action go
    // through the same guarded path.
    fun ask(prompt: String) = askChef(messages, scope, thinkingState, inputState, listState, repo, recipeId, lang, threadState, prompt)

    // Resume the existing thread for this recipe.
    LaunchedEffect(recipeId) {
        // The general chat has no saved thread to resume, so it always starts empty.
        if (recipeId == null) return@LaunchedEffect
        // Load failures are ignored and the chat simply starts empty. Only the first returned
        // thread is resumed, and only while nothing was asked yet, so a message already sent and
        // its reply's thread stay.
        runCatching { repo.api.get("/ai/threads?recipe_id=$recipeId") }.onSuccess { loaded ->
            loaded["threads"]?.jsonArray?.firstOrNull()?.jsonObject?.takeIf { messages.isEmpty() }?.let { th ->
                threadId = str(th, "id") ?: ""; messages.clear()
                // Each message's index in the thread is the index that saving its proposal names. A
                // missing role is treated as a user message.
                th["messages"]?.jsonArray?.forEachIndexed { i, m -> val o = m.jsonObject; messages.add(ChatMsg(str(o, "role") ?: "user", str(o, "text") ?: "", o["proposal"] is JsonObject, i)) }
            }
        }
    }

    // The recipe suggestions are chosen only when the recipe was found in the map, not merely when
    // a recipeId was given.
    val suggestions = if (recipe != null) listOf(t("איך הופכים לפרווה?", "How do I make it pareve?"), t("מה במקום ביצים?", "What instead of eggs?"), t("להעביר לתבנית 30×40", "Convert to a 30×40 tin"), t("אפשר להכין מראש ולהקפיא?", "Can I make it ahead and freeze?"))
    else listOf(t("מה לבשל הערב עם עוף ואורז?", "What to cook tonight with chicken and rice?"), t("קינוח פרווה קליל לשבת", "A light pareve dessert for Shabbos"))

    // imePadding lifts the whole column above the software keyboard, so the input row stays
    // visible while typing.
    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(t("עוזר שף", "Chef assistant"), onBack = { nav.popBackStack() })
        // The recipe title is shown only when the recipe and its current value are both non-null.
        recipe?.current?.let { SerifText(titleFor(it, LocalLang.current), Type.cardTitle, Modifier.padding(horizontal = 20.dp), color = P.inkSoft) }
        LazyColumn(state = listState, modifier = Modifier.weight(1f), contentPadding = PaddingValues(20.dp)) {
            val chefItem = ChefMessageItem(messages, P, scope, repo, nav, lang, threadState, messages)
            items(messages.size) { i -> chefItem(this, i) }
            // The status row follows the last message and exists only while a request is pending.
            if (thinking) item { StatusLine(t("חושב על המתכון שלך…", "Thinking about your recipe…")) }
            // Suggestions disappear as soon as any message is added. Tapping one sends its text
            // directly, without it passing through the input field.
            if (messages.isEmpty()) items(suggestions) { p ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(24.dp)).background(P.paperDeep).border(1.dp, P.stone.copy(.5f), RoundedCornerShape(24.dp)).clickable { ask(p) }.padding(horizontal = 22.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(p, Modifier.weight(1f), color = P.ink, style = Type.body)
                    Icon(Icons.AutoMirrored.Outlined.Send, null, tint = P.accent, modifier = Modifier.size(22.dp))
                }
            }
        }
        Hairline()
        Row(Modifier.navigationBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Each edit writes straight into inputState, which askChef later clears after a send.
            Field(input, { input = it }, "", Modifier.weight(1f), placeholder = t("לשאול…", "Ask…"))
            // The input is trimmed before sending, so whitespace-only text becomes blank and
            // askChef ignores it.
            TextAction(t("שליחה", "Send"), onClick = { ask(input.trim()) })
        }
    }
}
