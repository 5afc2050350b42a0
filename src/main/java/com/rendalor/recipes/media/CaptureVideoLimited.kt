/*
 * Launches a video-capture intent that writes to the caller's Uri, optionally capped in length,
 * and reports success as a Boolean that rememberCamera checks before passing the Uri on.
 */
package com.rendalor.recipes.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract

/**
 * Like ActivityResultContracts.CaptureVideo, but lets the caller cap the recording length via
 * MediaStore.EXTRA_DURATION_LIMIT.
 */
class CaptureVideoLimited(private val maxSeconds: Int?) :
    ActivityResultContract<Uri, Boolean>() {

    /**
     * The grant flags let the camera app write to the Uri; a null maxSeconds adds no duration
     * limit.
     */
    override fun createIntent(context: Context, input: Uri): Intent =
        Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, input)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .also { if (maxSeconds != null) it.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxSeconds) }

    /**
     * Only RESULT_OK counts as success; the returned intent is ignored because the video goes to
     * the input Uri.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
        resultCode == Activity.RESULT_OK
}
