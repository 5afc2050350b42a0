/*
 * Holds the scope, repo, context, snackbar and strings that the avatar picker needs, and passes
 * each picked Uri to handleAvatarPicked.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import com.rendalor.recipes.data.Repo
import kotlinx.coroutines.CoroutineScope

internal class AvatarPickedLambda(
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val label: String,
    private val lang: String,
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        // Returns at once, because the snackbar and the upload each run in their own coroutine
        // launched on scope.
        handleAvatarPicked(scope, repo, context, snackbarHostState, label, lang, uri)
    }
}
