package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Repo
import kotlinx.coroutines.CoroutineScope

/**
 * Posts [text] as a message in the question's thread; the result tells whether it was stored.
 */
internal class PostQuestionMessage(private val repo: Repo, private val questionId: String, private val text: String) {
    suspend operator fun invoke(scope: CoroutineScope) =
        runCatching {
            repo.call("POST", "/questions/$questionId/messages",
                """{"text":${Repo.q(text)}}""")
        }
}
