package com.rendalor.recipes

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

/**
 * Displays the snackbar that the given SnackbarHostState currently holds, so messages shown
 * through that state appear here.
 */
class MainNavSnackbarHost(private val snackbar: SnackbarHostState) {
    @Composable
    operator fun invoke() {
        SnackbarHost(snackbar)
    }
}
