package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Repo
import kotlinx.coroutines.CoroutineScope

/**
 * Posts [text] as a message in the question's thread; a failure is ignored.
 */
internal class PostQuestionMessage(private val repo: Repo, private val questionId: String, private val text: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The result is discarded, so a failed post sets no error and is not retried.
        runCatching {
            repo.call("POST", "/questions/$questionId/messages",
                """{"text":${Repo.q(text)}}""")
        }
    }
}
