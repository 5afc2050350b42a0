/*
 * Builds the screen where a recipe is brought in from photos, a PDF, a link or pasted text, and
 * then hands those inputs to importRecipe. Each input lives in remembered Compose state. A
 * one-time effect moves any file shared from another app into the PDF slot or the photo list, then
 * clears the shared values in Graph. The link field is seeded from shared text during the first
 * composition, before that effect runs. The button passes the state holders themselves to
 * importRecipe in a coroutine, after it has set the saving flag and cleared the error.
 */
package com.rendalor.recipes.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.ui.common.Eyebrow
import com.rendalor.recipes.ui.common.Field
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.QuietButton
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.localNav
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang
import com.rendalor.recipes.ui.theme.localPalette
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch

/**
 * Upper bound on the photo list, used both here and inside PhotoInputs.
 */
private const val MAX_PHOTOS = 6

// ── Import screen — add from a photo, PDF, link or pasted text ──────────────

@Composable
fun ImportScreen() {
    val nav = localNav.current
    val p = localPalette.current
    val lang = localLang.current
    val context = LocalContext.current
    val repo = Graph.repo
    val scope = rememberCoroutineScope()

    // This is read once as the initial value of linkState. Later changes to sharedText do not
    // rewrite a link the user is editing.
    val shared by Graph.sharedText.collectAsState()
    val photos = remember { mutableStateListOf<Uri>() }   // multiple images
    // The link field starts with the first http(s) URL found in shared text, if any.
    val linkState = remember { mutableStateOf(shared?.let { s -> Regex("""https?://\S+""").find(s)?.value.orEmpty() }.orEmpty()) }
    var link by linkState
    val pastedState = remember { mutableStateOf("") }
    var pasted by pastedState
    val pdfState = remember { mutableStateOf<Uri?>(null) }
    var pdf by pdfState
    val keepOriginalState = remember { mutableStateOf(true) }  // keep the photo, file or link with the recipe
    var keepOriginal by keepOriginalState
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState

    // GetContent yields null when the picker is cancelled, and in that case any PDF already chosen
    // is kept.
    val pickPdf = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) pdf = uri }

    // Pick up any content the OS shared at launch (a photo/file chosen in another
    // app's Share sheet). Consume both so they're used once and don't linger.
    LaunchedEffect(Unit) {
        // Clearing is safe here because remember has already taken the link from the shared text
        // during composition, which happens before this effect runs.
        Graph.sharedText.value = null
        val f = Graph.sharedFile.value
        if (f != null) {
            val (uri, mime) = f
            // Only the exact MIME type "application/pdf" goes to the PDF slot. Every other shared
            // type is treated as a photo, and it is added only while the list holds fewer than
            // MAX_PHOTOS.
            if (mime == "application/pdf") pdf = uri
            else if (photos.size < MAX_PHOTOS) photos.add(uri)
        }
        // The file is cleared even if the cap dropped it, so it is never picked up a second time.
        Graph.sharedFile.value = null
    }

    // With imePadding, the scrolling area shrinks above the soft keyboard, which keeps the link
    // and text fields visible while typing.
    Column(Modifier.fillMaxSize().imePadding()) {
        TopBar(t("סריקה וייבוא", "Scan & import"), onBack = { nav.popBackStack() })
        // Because of weight(1f), this column takes the height left under the top bar, so the
        // vertical scroll has a bounded size.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            Text(
                t(
                    "דף מספר, כרטיס בכתב יד, צילום מסך, PDF או קישור לאתר. התמונה של המנה נשמרת כתמונת המתכון. תמיד תקבלי מסך בדיקה לפני שמירה.",
                    "A cookbook page, a handwritten card, a screenshot, a PDF or a link. The dish photo becomes the recipe's picture. You always get a review screen before saving.",
                ), color = p.inkSoft, style = Type.bodySmall,
            )
            Spacer(Modifier.height(16.dp))

            Eyebrow(t("תמונות", "Photos"))
            Spacer(Modifier.height(8.dp))
            PhotoInputs(photos, MAX_PHOTOS)

            Spacer(Modifier.height(18.dp))
            Eyebrow(t("או קובץ PDF", "Or a PDF"))
            Spacer(Modifier.height(8.dp))
            // Only one PDF is held at a time. Picking again replaces it, and Remove sets it back
            // to null, which brings the chooser button back.
            if (pdf == null) QuietButton(t("בחירת PDF", "Choose a PDF"), onClick = { pickPdf.launch("application/pdf") })
            else Row(verticalAlignment = Alignment.CenterVertically) {
                // The label shows the text after the last '/' in the last path segment, cut to 40
                // characters. For example, "Download/cake.pdf" shows as "cake.pdf". If the URI has
                // no path segment, the label is "PDF".
                val n = pdf?.lastPathSegment?.substringAfterLast('/')?.take(40) ?: "PDF"
                Text(n, Modifier.weight(1f), style = Type.body, maxLines = 1)
                TextAction(t("הסרה", "Remove"), color = p.accent) { pdf = null }
            }

            Spacer(Modifier.height(18.dp))
            // Each edit is trimmed, so leading or trailing spaces from a pasted link never reach
            // the state or the startsWith check below.
            Field(link, { link = it.trim() }, t("או קישור", "Or a link"), keyboardType = KeyboardType.Uri, placeholder = "https://")
            Spacer(Modifier.height(12.dp))
            Field(pasted, { pasted = it }, t("או טקסט מועתק", "Or pasted text"), singleLine = false, minLines = 4)

            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(t("לשמור את המקור", "Keep the original"), style = Type.body)
                    Text(
                        t("הצילום, הקובץ או הקישור יישמרו עם המתכון, ואפשר יהיה לפתוח אותם מדף המתכון.",
                            "The photo, file or link stays with the recipe and opens from its page."),
                        color = p.inkSoft, style = Type.bodySmall,
                    )
                }
                Spacer(Modifier.width(12.dp))
                // This starts on, so by default keepOriginalState tells importRecipe to store the
                // source with the recipe.
                Switch(keepOriginal, { keepOriginal = it }, colors = SwitchDefaults.colors(checkedThumbColor = p.paper, checkedTrackColor = p.accent))
            }

            Spacer(Modifier.height(18.dp))
            // The error shows only when errorState holds a message. It is cleared each time the
            // button is pressed.
            error?.let {
                Text(it, color = p.accent, style = Type.bodySmall)
                Spacer(Modifier.height(8.dp))
            }
            val hasInput = photos.isNotEmpty() || (pdf != null) || link.startsWith("http") || pasted.isNotBlank()
            PrimaryButton(t("קריאת המתכון", "Read the recipe"), modifier = Modifier.fillMaxWidth(), enabled = hasInput, busy = saving) {
                // Passes the state holders rather than their values, so importRecipe can read the
                // current inputs and set the saving and error flags.
                savingState.value = true
                errorState.value = null
                scope.launch { importRecipe(repo, nav, lang, photos, context, pdfState, keepOriginalState, linkState, pastedState, errorState, savingState) }
            }
            Spacer(Modifier.height(40.dp))
        }
    }
}
