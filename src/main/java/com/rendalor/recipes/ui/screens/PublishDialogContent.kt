/*
 * Renders the publish button of a publish dialog; the button is enabled only after a kosher type
 * is chosen, and it shows a busy state while a submit runs. On click it sets busy and launches
 * publishDialogSubmit in the caller's scope, which does the network work and clears busy when it
 * finishes.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.t
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun PublishDialogContent(
    scope: CoroutineScope,
    recipe: Recipe,
    onDismiss: () -> Unit,
    snackbar: SnackbarHostState,
    lang: String,
    kosher: MutableState<String?>,
    busy: MutableState<Boolean>,
    fish: MutableState<Boolean>,
    problems: MutableState<List<String>>,
) {
    PrimaryButton(
        text = t(he = "פרסום", en = "Publish"),
        enabled = kosher.value != null,
        busy = busy.value,
        onClick = {
            busy.value = true
            scope.launch {
                // The state holders are passed through unchanged, so publishDialogSubmit writes
                // problems and busy straight into the dialog's own state.
                publishDialogSubmit(
                    recipe = recipe,
                    onDismiss = onDismiss,
                    snackbar = snackbar,
                    lang = lang,
                    kosher = kosher,
                    fish = fish,
                    problems = problems,
                    busy = busy,
                )
            }
        }
    )
}
