/*
 * Shows a snackbar saying the recipe needs a title, suspending until it is dismissed; its text
 * comes from tr.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import com.rendalor.recipes.ui.common.tr

// Snackbar prompt for the required-but-empty title.
suspend fun showMissingTitle(snack: SnackbarHostState, lang: String) {
    snack.showSnackbar(tr(lang, "חסר שם למתכון", "The recipe needs a title"))
}
