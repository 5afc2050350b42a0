package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.t
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Button for the publish dialog. It gets the dialog's state holders so the submit can write
 * problems and busy back.
 */
private class PublishDialogContent(
    private val scope: CoroutineScope,
    private val recipe: Recipe,
    private val onDismiss: () -> Unit,
    private val snackbar: SnackbarHostState,
    private val lang: String,
    private val kosher: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val fish: MutableState<Boolean>,
    private val problems: MutableState<List<String>>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, i: Int) {
        // Low bits equal to 2 mean no input changed; if the composer also allows skipping, the
        // earlier output is kept as is.
        if ((i and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -473865139,
                    i,
                    -1,
                    "com.rendalor.recipes.ui.screens.PublishDialog.<anonymous> (RecipeScreen.kt:780)"
                )
            }

            // Enabled only once a kosher type is chosen; busy shows while a submit runs.
            PrimaryButton(
                label = t(
                    he = "פרסום",
                    en = "Publish",
                    composer = composer,
                    changed = 54
                ),
                enabled = kosher.value != null,
                busy = busy.value,
                onClick = {
                    busy.value = true
                    scope.launch {
                        // busy is set before launching and cleared by publishDialogSubmit, which
                        // dismisses only on success, so a failure keeps the dialog open with its
                        // problems.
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

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
