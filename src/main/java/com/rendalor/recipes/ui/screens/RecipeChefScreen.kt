/*
 * Renders a chat with the chef assistant for one recipe and sends each prompt to the /ai/chef
 * endpoint. ChefScreen holds the transcript, the draft input, a busy flag and the conversation's
 * thread id. Prompts come from the text field, the quick-action rows and an optional
 * initialPrompt, and all of them go through the local ask function, which refuses a new prompt
 * while a reply is pending. Replies are appended as assistant or error entries, and assistant
 * entries are drawn by ChefMessageItem, which is handed the same thread state. Strings supplies
 * the texts for the current language.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.StatusLine
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * Chef chat for a single recipe: grounded Q&A about the recipe plus the editing
 * agent's proposals.
 */
@Composable
fun ChefScreen(
    navController: NavHostController,
    recipeId: String,
    recipeName: String,
    initialPrompt: String? = null,
) {
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    val p = LocalPalette.current
    val lang = LocalLang.current
    // Rebuilt only when the language changes, so the labels and quick-action texts follow the
    // active language.
    val s = remember(lang) { Strings.forLang(lang) }

    // Keyed by recipeId, like the three remembers below it, so opening another recipe drops the
    // transcript, the draft, the busy flag and the thread id together.
    val messages = remember(recipeId) { mutableStateListOf<ChatMsg>() }
    var input by remember(recipeId) { mutableStateOf("") }
    var busy by remember(recipeId) { mutableStateOf(false) }
    // Kept as a MutableState holder as well as a delegated var, so the same holder can be passed
    // to ChefMessageItem and it shares the value that ask reads and writes.
    val threadState = remember(recipeId) { mutableStateOf("") }; var threadId by threadState
    val listState = rememberLazyListState()

    /** Fires a prompt at the chef (used by the text box AND the quick actions). */
    fun ask(prompt: String) {
        // Empty or whitespace-only prompts are dropped, and while busy is true any further prompt
        // is ignored, so each screen has at most one request in flight.
        if (prompt.isBlank() || busy) return
        // The prompt is shown and the field cleared before the network call, so the transcript
        // keeps the prompt even when the request fails.
        messages += ChatMsg("user", prompt)
        input = ""
        busy = true
        scope.launch {
            // runCatching turns an exception from building the body or from the post into a
            // failure result, which becomes an error entry in the transcript.
            runCatching {
                // The body is built as a raw JSON string. threadId is empty on the first message
                // and afterwards carries the server's thread_id, so later prompts continue the
                // same conversation.
                val body = """{"recipe_id":${Repo.q(recipeId)},"message":${Repo.q(prompt)},"thread_id":${Repo.q(threadId)},"language":"$lang"}"""
                repo.api.post("/ai/chef", body)
            }.onSuccess { v ->
                threadId = v.str("thread_id").orEmpty()
                // proposal is true only when the reply's proposal field is a JSON object.
                // message_index is read as a string and parsed, so "7" gives 7, while a missing or
                // non-numeric value gives -1.
                messages += ChatMsg(
                    "assistant",
                    v.str("answer").orEmpty(),
                    proposal = v["proposal"] is JsonObject,
                    index = v.str("message_index")?.toIntOrNull() ?: -1,
                )
            }
                .onFailure { messages += ChatMsg("error", errorText(it, lang)) }.also { busy = false }
            // By this point the also block has set busy back to false, whether the call succeeded
            // or failed. The list then animates toward position messages.size, which is the end of
            // the transcript.
            listState.animateScrollToItem(messages.size)
        }
    }

    // A prompt passed in is sent once.
    LaunchedEffect(initialPrompt) { if (!initialPrompt.isNullOrBlank()) ask(initialPrompt) }

    // Quick actions: each seeds a full message, so tapping one sends it straight to the chef.
    val actions = listOf<Pair<String, () -> String>>(
        "🥗" to { s.chefLighter(recipeName) },
        "🌿" to { s.chefVegetarian(recipeName) },
        "💸" to { s.chefBudget(recipeName) },
        "🔄" to { s.chefSubstituteIngredient(recipeName) },
        "🍝" to { s.chefRedistribute(recipeName) },
    )

    // weight(1f) lets the transcript take all the height the input row leaves free.
    Column(modifier = Modifier.fillMaxSize()) {
        // Live chat transcript.
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(vertical = 8.dp),
        ) {
            // The intro and the quick actions appear only while the transcript is empty, so the
            // first prompt sent hides them.
            if (messages.isEmpty()) {
                item {
                    Column(Modifier.fillMaxWidth().padding(bottom = 6.dp)) {
                        Text(s.chefPlaceholder, color = p.inkSoft, fontSize = 13.sp)
                        Spacer(Modifier.height(10.dp))
                        Text(
                            s.chefQuickActions.uppercase(),
                            color = p.inkSoft,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(6.dp))
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            actions.forEach { (icon, seed) ->
                                Row(Modifier.fillMaxWidth().clickable { ask(seed()) }.padding(vertical = 2.dp)) {
                                    Text("$icon  ", fontSize = 14.sp)
                                    Text(seed(), color = p.accent, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                }
                            }
                        }
                    }
                }
            }
            // Entries render by role. Assistant entries go to ChefMessageItem together with their
            // position from messages.indexOf(msg). A role other than user, assistant or error
            // draws nothing, because the when has no else branch.
            items(messages) { msg ->
                when (msg.role) {
                    "user" -> Box(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                        contentAlignment = Alignment.CenterEnd,
                    ) {
                        // The 48dp start padding keeps a long user bubble away from the left edge,
                        // while the Box aligns it to the right.
                        Text(
                            msg.text,
                            color = p.onAccent,
                            fontSize = 14.sp,
                            modifier = Modifier.padding(start = 48.dp).clip(RoundedCornerShape(18.dp)).background(p.accent)
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                        )
                    }
                    "assistant" -> ChefMessageItem(messages, p, scope, repo, navController, lang, threadState, messages)(this, messages.indexOf(msg))
                    "error" -> Text(
                        msg.text,
                        color = Color(0xFFEF4444),
                        fontSize = 13.sp,
                        modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(p.paperDeep)
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                    )
                }
            }
            // While a reply is pending, a thinking line sits after the last message.
            if (busy) {
                item { StatusLine(s.aiThinking) }
            }
        }
        // ── Input ───────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().border(1.dp, p.stone, RoundedCornerShape(0.dp))
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Disabled while busy, so the draft cannot change during a request; ask has already
            // cleared it by then.
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                placeholder = { Text(s.askChefPlaceholder) },
                enabled = !busy,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(22.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = p.accent,
                    unfocusedBorderColor = p.stone,
                    cursorColor = p.accent,
                ),
            )
            Spacer(Modifier.width(8.dp))
            // Recomputed on each recomposition. The button is enabled only with non-blank text and
            // no pending request, which matches the guard in ask.
            val canSend = input.isNotBlank() && !busy
            PrimaryButton(
                text = "→",
                onClick = { ask(input) },
                enabled = canSend,
                modifier = Modifier.defaultMinSize(minWidth = 44.dp, minHeight = 44.dp),
            )
        }
    }
}

/** The chef screen's texts in the given language, picked as tr picks them. */
private class Strings(private val lang: String) {
    /**
     * forLang only constructs a new instance; ChefScreen keeps it with remember(lang).
     */
    companion object { fun forLang(lang: String) = Strings(lang) }
    /**
     * Each label is chosen once, at construction, by tr from its Hebrew and English pair.
     */
    val chefPlaceholder = tr(lang, "העוזר מכיר את המתכון. אפשר לשאול עליו כל דבר.", "The assistant knows this recipe. Ask anything about it.")
    val chefQuickActions = tr(lang, "פעולות מהירות", "Quick actions")
    val aiThinking = tr(lang, "חושב על המתכון שלך…", "Thinking about your recipe…")
    val askChefPlaceholder = tr(lang, "לשאול…", "Ask…")
    fun chefLighter(name: String) = tr(lang, "איך להכין את $name קליל יותר?", "How do I make $name lighter?")
    fun chefVegetarian(name: String) = tr(lang, "איך להכין את $name צמחוני?", "How do I make $name vegetarian?")
    fun chefBudget(name: String) = tr(lang, "איך להכין את $name בתקציב קטן?", "How do I make $name on a budget?")
    fun chefSubstituteIngredient(name: String) = tr(lang, "במה אפשר להחליף מצרך ב$name?", "What can replace an ingredient in $name?")
    /**
     * Like the other seeds, the result is sent to the chef unchanged when its row is tapped.
     */
    fun chefRedistribute(name: String) = tr(lang, "איך לחלק את $name למספר מנות אחר?", "How do I split $name into a different number of servings?")
}
