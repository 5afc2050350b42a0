/*
 * Renders the confirm button of a kosher review dialog, which is enabled only once kosher holds a
 * non-null value. A click hands the recipe, the which value and the three state holders to
 * postKosherReview in the caller's scope. Any failure is reported with errorText, in the language
 * read from LocalLang.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.LocalLang
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun KosherDialogContent(
    scope: CoroutineScope,
    recipe: Recipe,
    which: String,
    onDismiss: () -> Unit,
    kosher: MutableState<String?>,
    fish: MutableState<Boolean>,
    pesach: MutableState<String?>,
) {
    // Both locals are read here during composition because .current can only be read inside a
    // composable, not from the onClick lambda or the launched coroutine.
    val lang = LocalLang.current
    val snackbar = LocalSnackbar.current
    PrimaryButton(
        text = t(he = "אישור", en = "Confirm"),
        enabled = kosher.value != null,
        onClick = {
            scope.launch {
                // The save runs in scope while onDismiss is called right away, so the
                // dialog closes without waiting; a failed save shows on the snackbar.
                postKosherReview(
                    recipe = recipe,
                    which = which,
                    kosherState = kosher,
                    fishState = fish,
                    pesachState = pesach
                ).onFailure { snackbar.showSnackbar(errorText(it, lang)) }
            }
            onDismiss()
        }
    )
}
