/*
 * Deletes one comment when invoked as a zero-argument callback, starting a coroutine in the given
 * scope that sends DELETE to the comment's id path.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Comment
import com.rendalor.recipes.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CommentsSheetDelete(
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val comment: Comment
) : Function0<Unit> {
    override fun invoke() {
        deleteComment()
    }

    // Failures of the request are ignored.
    private fun deleteComment() {
        // invoke returns at once; the request runs later inside scope.
        scope.launch {
            runCatching {
                repo.call("DELETE", "/comments/${comment.id}")
            }
        }
    }
}
