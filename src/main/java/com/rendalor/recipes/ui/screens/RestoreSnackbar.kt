/*
 * Suspends on one long snackbar for a restored draft. Only its discard action changes anything,
 * and that action ends in a fresh editor for the same id.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.ui.common.tr

/** Tells the user a restored draft is back and offers to discard it, reopening the editor. */
suspend fun restoreDraftSnackbar(
    local: LocalDraft?,
    snackbar: SnackbarHostState,
    lang: String,
    ctx: Context,
    id: String,
    nav: NavHostController,
    discarded: MutableState<Boolean>,
) {
    if (local == null) return
    when (snackbar.showSnackbar(
        message = tr(lang, "חזרה הטיוטה שלא נשמרה", "Your unsaved changes are back"),
        actionLabel = tr(lang, "למחוק אותן", "Discard them"),
        withDismissAction = false,
        duration = SnackbarDuration.Long,
    )) {
        SnackbarResult.ActionPerformed -> {
            // The flag is set before the draft is cleared, so a save pending in watchDrafts sees
            // it after its delay and does not write the draft back.
            discarded.value = true
            LocalDrafts.clear(ctx, id)
            // Popping first replaces the current editor instead of stacking a second one on top of
            // it.
            nav.popBackStack()
            nav.navigate(Routes.edit(id))
        }
        SnackbarResult.Dismissed -> {}
    }
}
