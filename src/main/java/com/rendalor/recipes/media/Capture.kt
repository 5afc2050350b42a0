package com.rendalor.recipes.media

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.tr
import com.rendalor.recipes.ui.theme.LocalLang
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns a ready-to-call "capture a photo or [video] now" action for use in onClick handlers.
 * Handles the runtime camera permission flow and shows a snackbar if the camera can't be opened.
 */
@Composable
fun rememberCamera(video: Boolean, maxSeconds: Int? = null, onCaptured: (Uri) -> Unit): () -> Unit {
    val context = LocalContext.current
    val lang = LocalLang.current
    val snackbar = LocalSnackbar.current
    val scope = rememberCoroutineScope()

    // Stable callback so launchers don't need to be recreated.
    val currentOnCaptured by rememberUpdatedState(onCaptured)
    // Where the camera writes its output; saved, so it is still known when the activity was
    // recreated while the camera app was open.
    val targetUri = rememberSaveable { mutableStateOf<Uri?>(null) }

    // The result carries only a success flag, so the file location comes from targetUri, set just
    // before launch. A false result or a null URI delivers nothing.
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok) targetUri.value?.let { currentOnCaptured(it) }
    }
    val videoLauncher = rememberLauncherForActivityResult(CaptureVideoLimited(maxSeconds)) { ok ->
        if (ok) targetUri.value?.let { currentOnCaptured(it) }
    }

    // Each call makes a fresh output URI and stores it before launching, so the result callback
    // reads this capture's URI and not an earlier one.
    fun openCamera() {
        val uri = Media.newCaptureUri(context, if (video) "mp4" else "jpg")
        targetUri.value = uri
        try {
            // If no app handles the intent or access is refused, launch throws instead of
            // returning a result. Both cases show a snackbar instead of crashing.
            if (video) videoLauncher.launch(uri) else photoLauncher.launch(uri)
        } catch (_: ActivityNotFoundException) {
            // showSnackbar suspends, so it runs in the composition's coroutine scope.
            scope.launch { snackbar.showSnackbar(tr(lang, "לא נמצאה אפליקציית מצלמה", "No camera app found")) }
        } catch (_: SecurityException) {
            scope.launch { snackbar.showSnackbar(tr(lang, "צריך לאשר גישה למצלמה", "Camera access is needed")) }
        }
    }

    // Once permission is granted, the camera opens straight away, with no second tap.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) openCamera()
        else scope.launch {
            snackbar.showSnackbar(
                tr(lang, "בלי גישה למצלמה אי אפשר לצלם. אפשר לאשר בהגדרות הטלפון.",
                    "Without camera access the app can't take photos. You can allow it in the phone's settings."))
        }
    }

    // The permission is checked on every call, not once at composition, because the user can grant
    // or revoke it between taps.
    return {
        val hasPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        if (hasPerm) openCamera() else permLauncher.launch(Manifest.permission.CAMERA)
    }
}
