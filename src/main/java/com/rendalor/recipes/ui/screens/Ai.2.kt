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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.*
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.coroutines.launch

@Composable
fun ChefScreen(recipeId: String?) {
    val nav = LocalNav.current; val P = LocalPalette.current; val lang = LocalLang.current
    val repo = Graph.repo; val scope = rememberCoroutineScope()
    val map by repo.recipesById.collectAsState()
    val recipe = recipeId?.let { map[it] }
    val messages = remember { mutableStateListOf<ChatMsg>() }
    var threadId by remember { mutableStateOf<String?>(null) }
    var input by remember { mutableStateOf("") }
    var thinking by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    // Sends the prompt and appends the assistant's reply to the chat.
    fun ask(prompt: String) {
        // The thinking flag allows only one request in flight, so repeated taps cannot send twice.
        if (prompt.isBlank() || thinking) return
        // Ids continue from the highest existing id, starting at 1 when the list is empty, because
        // they serve as LazyColumn keys and must stay unique, including after a resumed thread
        // whose ids are 0-based indexes.
        val myId = (messages.maxOfOrNull { it.msgId } ?: 0) + 1
        messages.add(ChatMsg("user", prompt, msgId = myId)); input = ""; thinking = true
        scope.launch {
            val res = runCatching {
                if (recipeId != null) repo.api.post("/ai/assist", JsonObject(mapOf(
                    "recipeId" to JsonPrimitive(recipeId), "prompt" to JsonPrimitive(prompt),
                    "nonce" to JsonPrimitive(System.currentTimeMillis().toString()),
                    "existingThreadId" to JsonPrimitive(threadId ?: ""))))
                else repo.api.post("/ai/global", JsonObject(mapOf(
                    "prompt" to JsonPrimitive(prompt), "nonce" to JsonPrimitive(System.currentTimeMillis().toString()),
                    "existingConversationId" to JsonPrimitive(threadId ?: ""), "lang" to JsonPrimitive(lang.lowercase()))))
            }.getOrNull()
            if (res != null) {
                // The recipe endpoint returns threadId and the global one returns conversationId.
                // If the response has neither, the previous id is kept so the conversation
                // continues.
                threadId = str(res, "threadId") ?: str(res, "conversationId") ?: threadId
                // The id is recomputed here because the list may have changed while the request
                // ran. The proposal flag is set only when "proposal" is a JSON object.
                messages.add(ChatMsg("assistant", str(res, "message") ?: "", res["proposal"] is JsonObject, (messages.maxOfOrNull { it.msgId } ?: 0) + 1))
            } else messages.add(ChatMsg("assistant", if (lang == "he") "סליחה, לא הצלחתי לענות. נסה שוב." else "Sorry, I couldn't respond. Try again.", false, (messages.maxOfOrNull { it.msgId } ?: 0) + 1))
            thinking = false
            // Scrolls to the newest message, either the reply or the error text.
            messages.lastOrNull()?.let { listState.animateScrollToItem(messages.size - 1) }
        }
    }

    // Resume the existing thread for this recipe.
    LaunchedEffect(recipeId) {
        // Global chat has no stored thread to resume.
        if (recipeId == null) return@LaunchedEffect
        // Load failures are ignored and the chat simply starts empty. Only the first returned
        // thread is resumed.
        runCatching { repo.api.get("/ai/threads?recipe_id=$recipeId") }.onSuccess { loaded ->
            loaded["threads"]?.jsonArray?.firstOrNull()?.jsonObject?.let { th ->
                threadId = str(th, "id"); messages.clear()
                // Each message's index becomes its msgId, so ids in a loaded thread are unique. A
                // missing role is treated as a user message.
                th["messages"]?.jsonArray?.forEachIndexed { i, m -> val o = m.jsonObject; messages.add(ChatMsg(str(o, "role") ?: "user", str(o, "text") ?: "", o["proposal"] is JsonObject, i)) }
            }
        }
    }

    // The suggestion set depends on whether the recipe resolved, not only on recipeId.
    val suggestions = if (recipe != null) listOf(t("איך הופכים לפרווה?", "How do I make it pareve?"), t("מה במקום ביצים?", "What instead of eggs?"), t("להעביר לתבנית 30×40", "Convert to a 30×40 tin"), t("אפשר להכין מראש ולהקפיא?", "Can I make it ahead and freeze?"))
    else listOf(t("מה לבשל הערב עם עוף ואורז?", "What to cook tonight with chicken and rice?"), t("קינוח פרווה קליל לשבת", "A light pareve dessert for Shabbos"))

    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(t("עוזר שף", "Chef assistant"), onBack = { nav.popBackStack() })
        recipe?.current?.let { SerifText(titleFor(it, LocalLang.current), Type.cardTitle, Modifier.padding(horizontal = 20.dp), color = P.inkSoft) }
        LazyColumn(state = listState, modifier = Modifier.weight(1f), contentPadding = PaddingValues(20.dp)) {
            // The index locates the preceding message, which is passed as the user prompt only
            // when its role is "user".
            items(messages.withIndex().toList(), key = { it.value.msgId }) { (i, m) ->
                if (m.role == "user") Column(Modifier.animateItem()) { TrReplayGate(m.msgId) { TransMessage(m.text, true) } }
                else AiMessage(repo, m, userPrompt = messages.getOrNull(i - 1)?.takeIf { it.role == "user" }?.text ?: "", recipeId = recipeId, threadId = threadId, onResolved = { if (!thinking) threadId = it })
            }
            if (thinking) item { AiMessage(repo, ChatMsg("assistant", t("חושב על המתכון שלך…", "Thinking about your recipe…")), recipeId = recipeId, threadId = threadId) }
            // Suggestions appear only while the chat is empty, and tapping one sends it
            // immediately.
            if (messages.isEmpty()) items(suggestions) { p ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp).ghostBorder(24.dp, P.stone).clip(RoundedCornerShape(24.dp)).background(P.paperDeep).border(1.dp, P.stone.copy(.5f), RoundedCornerShape(24.dp)).clickable { ask(p) }.padding(horizontal = 22.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    BodyText(p, 16, color = P.ink, modifier = Modifier.weight(1f))
                    Icon(AppIcons.Forward, null, tint = P.accent, modifier = Modifier.size(22.dp))
                }
            }
        }
        Hairline()
        Row(Modifier.navigationBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Field(input, { input = it }, "", Modifier.weight(1f), placeholder = t("לשאול…", "Ask…"))
            // Blank input is dropped by ask after trimming.
            TextAction(t("שליחה", "Send"), onClick = { ask(input.trim()) })
        }
    }
}
