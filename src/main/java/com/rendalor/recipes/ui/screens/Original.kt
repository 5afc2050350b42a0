/*
 * Decides whether a recipe has an original form, routes to it, and renders the screen that shows
 * it. openOriginal goes to the in-app screen when media ids exist and otherwise hands the source
 * URL to an external activity. OriginalScreen reads the recipe and the current user from the
 * repository's state flows, lists the media, and reuses openOriginal with the media cleared to
 * force the browser path. Two remembered states drive two overlays: zoomId opens a full-screen
 * pinch-and-pan viewer, and confirmRemove opens a confirmation dialog. Confirming that dialog
 * sends a DELETE request, then pops back on success or shows a snackbar on failure.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.RemoteImage
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.localNav
import com.rendalor.recipes.ui.common.localSnackbar
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette
import kotlinx.coroutines.launch

/** True when there's something to show for a recipe's original form. */
val Recipe.hasOriginal: Boolean
    get() = original_media_ids.isNotEmpty() || !source_url.isNullOrBlank()

/** Open the recipe's original form: the in-app original screen when media exist,
 *  otherwise the source URL in the browser. */
fun openOriginal(r: Recipe, nav: NavHostController, ctx: Context) {
    // Media take priority over a URL, so a recipe that has both always opens the in-app screen.
    if (r.original_media_ids.isNotEmpty()) {
        nav.navigate(Routes.original(r.id))
    } else {
        // A null URL does nothing. Any exception from startActivity, such as no app being able to
        // handle the intent, is swallowed by runCatching, so the tap simply has no effect.
        r.source_url?.let { url ->
            runCatching {
                // FLAG_ACTIVITY_NEW_TASK lets the launch work even when ctx is not an Activity
                // context.
                ctx.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}

/** Shows the recipe's original media full width; tapping one opens it zoomable.
 *  The owner or an admin can remove the original. */
@Composable
fun OriginalScreen(id: String) {
    val nav = localNav.current
    val p = localPalette.current
    val lang = localLang.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()
    val snackbar = localSnackbar.current
    val appCtx = LocalContext.current
    val recipes by repo.recipesById.collectAsState()
    val me by repo.me.collectAsState()
    // If the recipe is not in the cached map, the screen emits nothing. It recomposes and fills in
    // once recipesById gains the entry.
    val r = recipes[id] ?: return
    // Removal is offered to the recipe's owner or to any user whose role is exactly "admin".
    val canRemove = r.owner_id == me?.id || me?.role == "admin"
    // Holds the media id shown in the zoom dialog; null means the dialog is closed.
    var zoomId by remember { mutableStateOf<String?>(null) }
    var confirmRemove by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(p.paper)) {
        TopBar(
            t(he = "המקור", en = "The original"),
            onBack = { nav.popBackStack() },
            actions = {
                if (canRemove) TextAction(
                    text = t(he = "הסרה", en = "Remove"),
                    color = p.inkSoft,
                    onClick = { confirmRemove = true },
                )
            },
        )
        // Rows are, in order: the title line, one entry per media id, an optional website link,
        // and a bottom spacer.
        LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)) {
            item {
                // Shows an empty line when the recipe has no current version to take a title from.
                Text(
                    r.current?.let { titleFor(it, lang) } ?: "",
                    Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                    color = p.inkSoft,
                    style = Type.bodySmall,
                )
            }
            // Each image is tappable and sets zoomId to its own id, which opens the viewer below.
            itemsIndexed(r.original_media_ids) { i, mid ->
                Column(Modifier.padding(vertical = 8.dp)) {
                    RemoteImage(
                        mid,
                        "full",
                        Modifier.fillMaxWidth().clickable { zoomId = mid },
                        scale = ContentScale.FillWidth,
                    )
                    // The counter appears only for two or more images; the third of five reads "3
                    // / 5".
                    if (r.original_media_ids.size > 1) {
                        Text(
                            "${i + 1} / ${r.original_media_ids.size}",
                            Modifier.padding(top = 4.dp),
                            color = p.inkSoft,
                            style = Type.label,
                        )
                    }
                }
            }
            // The link appears only for a non-blank URL, and it appears alongside the media when
            // both exist.
            r.source_url?.takeIf { it.isNotBlank() }?.let { url ->
                item {
                    Spacer(Modifier.height(12.dp))
                    // The copy with an empty media list forces openOriginal down the browser
                    // branch; passing r unchanged would navigate to this same screen again.
                    TextAction(
                        text = t(he = "פתיחת האתר המקורי", en = "Open the original website"),
                        onClick = { openOriginal(r.copy(original_media_ids = emptyList()), nav, appCtx) },
                    )
                }
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }

    // The dialog exists only while zoomId is set, and both the dismiss request and the close
    // button reset it to null.
    zoomId?.let { mid ->
        Dialog(onDismissRequest = { zoomId = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // Scale and offset are remembered inside the dialog content, so each opening starts at
            // 1x with no shift.
            var scale by remember { mutableFloatStateOf(1f) }
            var offset by remember { mutableStateOf(Offset.Zero) }
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                RemoteImage(
                    mid,
                    "full",
                    Modifier.fillMaxSize()
                        .pointerInput(Unit) {
                            // Zoom factors multiply, so a 2x pinch followed by a 1.5x pinch gives
                            // 3x. Scale has no bounds, and pan deltas are added directly to the
                            // translation.
                            detectTransformGestures { _, pan, zoom, _ ->
                                scale *= zoom
                                offset += pan
                            }
                        }
                        .pointerInput(Unit) {
                            // Double tap resets the zoom
                            detectTapGestures(onDoubleTap = {
                                scale = 1f
                                offset = Offset.Zero
                            })
                        }
                        .graphicsLayer { scaleX = scale; scaleY = scale; translationX = offset.x; translationY = offset.y },
                    scale = ContentScale.Fit,
                )
                // statusBarsPadding keeps the close button below the status bar, since the dialog
                // fills the whole screen.
                IconButton(onClick = { zoomId = null }, Modifier.statusBarsPadding().padding(8.dp).align(Alignment.TopEnd)) {
                    Icon(Icons.Rounded.Close, contentDescription = null, tint = Color.White)
                }
            }
        }
    }

    if (confirmRemove) {
        AlertDialog(
            onDismissRequest = { confirmRemove = false },
            confirmButton = {
                TextAction(t(he = "הסרה", en = "Remove"), color = p.accent) {
                    // The dialog closes before the request starts, so it cannot be confirmed a
                    // second time while the call is running.
                    confirmRemove = false
                    scope.launch {
                        // On success the original no longer exists, so the screen pops back. On
                        // failure the user stays here and sees the error text in a snackbar.
                        runCatching { repo.call("DELETE", "/recipes/$id/original") }
                            .onSuccess { nav.popBackStack() }
                            .onFailure { snackbar.showSnackbar(it.errorText(lang)) }
                    }
                }
            },
            dismissButton = {
                TextAction(t(he = "ביטול", en = "Cancel"), color = p.inkSoft) { confirmRemove = false }
            },
            title = { Text(t(he = "להסיר את המקור?", en = "Remove the original?")) },
            text = { Text(t(he = "המתכון עצמו יישאר.", en = "The recipe itself stays.")) },
            containerColor = p.paper,
        )
    }
}
