package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.media.Media
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * An upload that fails or yields null stops here, so no PATCH is sent.
 */
internal suspend fun CoroutineScope.uploadAvatar(context: Context, uri: Uri, repo: Repo) {
  val ok = runCatching { Media.upload(context, uri) }.getOrNull() ?: return
  // A failed PATCH is swallowed; the caller is never told.
  runCatching { repo.call("PATCH", "/me", """{"avatar_media_id":"${ok}"}""") }
}

/** The avatar picker's result: says [label] while the picked photo uploads and becomes the avatar. */
internal fun handleAvatarPicked(scope: CoroutineScope, repo: Repo, context: Context, snackbar: SnackbarHostState, label: String, uri: Uri) {
  scope.launch { snackbar.showSnackbar(label) }
  scope.launch { uploadAvatar(context, uri, repo) }
}
