/*
 * Shows each ApiException that a flow emits as a snackbar, worded by errorText in the given
 * language.
 */
package com.rendalor.recipes

import androidx.compose.material3.SnackbarHostState
import com.rendalor.recipes.data.ApiException
import com.rendalor.recipes.ui.common.errorText
import kotlinx.coroutines.flow.FlowCollector

class MainNavErrorCollector(private val snackbar: SnackbarHostState, private val ctxLang: String) :
    FlowCollector<ApiException> {
    override suspend fun emit(e: ApiException) {
        // showSnackbar suspends until the snackbar is dismissed, so errors are shown one at a
        // time.
        snackbar.showSnackbar(errorText(e, ctxLang))
    }
}
