package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.media.Media
import com.rendalor.recipes.ui.common.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * An upload that fails stops here, so no PATCH is sent; the result tells the caller of either failure.
 */
internal suspend fun CoroutineScope.uploadAvatar(context: Context, uri: Uri, repo: Repo): Result<JsonObject> {
  val ok = runCatching { Media.upload(context, uri) }.getOrElse { return Result.failure(it) }
  return runCatching { repo.call("PATCH", "/me", """{"avatar_media_id":"${ok}"}""") }
}

/** The avatar picker's result: says [label] while the picked photo uploads and becomes the avatar. */
internal fun handleAvatarPicked(scope: CoroutineScope, repo: Repo, context: Context, snackbar: SnackbarHostState, label: String, lang: String, uri: Uri) {
  scope.launch { snackbar.showSnackbar(label) }
  scope.launch { uploadAvatar(context, uri, repo).onFailure { snackbar.showSnackbar(errorText(it, lang)) } }
}
