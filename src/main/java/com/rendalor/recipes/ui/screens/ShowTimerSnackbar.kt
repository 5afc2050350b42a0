/*
 * Shows a timer-started snackbar whose text tr picks by lang.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import com.rendalor.recipes.ui.common.tr

/**
 * Suspends until the snackbar is dismissed or times out.
 */
suspend fun showTimerSnackbar(snackbar: SnackbarHostState, lang: String) {
    snackbar.showSnackbar(tr(lang, "הטיימר הופעל", "Timer started"))
}
