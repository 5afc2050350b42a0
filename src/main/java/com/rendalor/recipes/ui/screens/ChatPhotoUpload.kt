/*
 * A suspend function that uploads the photo at the given uri. Only when the upload returns a media
 * id does it send a "photo" message with that id and null text to the live chat with the given id;
 * a failed upload is thrown to the caller.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import android.net.Uri
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.media.Media
import kotlinx.coroutines.CoroutineScope

/** Uploads the picked photo and, once it is stored, sends it to the live chat. */
internal class ChatPhotoUpload(
    private val ctx: Context,
    private val uri: Uri,
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val id: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // A failed upload throws before anything is sent; the send uses the stored scope, not the
        // coroutineScope argument.
        val mediaId = Media.upload(ctx, uri)
        liveChatSheetSend(scope, repo, id, "photo", null, mediaId)
    }
}
