package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.jsonPrimitive

/**
 * Posts a new question to [toUserId] about a recipe step. On success it leaves the screen and,
 * if the response carries a question id, opens the chat with [toUserId].
 */
internal class PostQuestionAction(
    private val toUserId: String,
    private val recipeId: String?,
    private val step: Int?,
    private val text: MutableState<String>,
    private val nav: NavHostController,
    private val lang: String,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val r = runCatching {
            // step is written as the JSON literal null when absent; the question text is trimmed
            // before sending.
            Graph.repo.call("POST", "/questions", """{"to_user_id":${Repo.q(toUserId)},"recipe_id":${Repo.q(recipeId)},"step":${if (step == null) "null" else step.toString()},"text":${Repo.q(text.value.trim())}}""")
        }
        r.onSuccess {
            val qid = (it["question"] as? kotlinx.serialization.json.JsonObject)
                ?.get("id")?.jsonPrimitive?.content
            // The form is popped before the chat is pushed, so going back from the chat skips this
            // screen.
            nav.popBackStack()
            if (qid != null) nav.navigate(com.rendalor.recipes.Routes.chat(toUserId))
        }
        r.onFailure { error.value = com.rendalor.recipes.ui.common.errorText(it, lang) }
        // Reached after either outcome, so busy is cleared on success and failure alike.
        busy.value = false
    }
}
