package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.t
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
    // The button stays disabled until a kosher type has been chosen.
    PrimaryButton(
        text = t(he = "אישור", en = "Confirm"),
        enabled = kosher.value != null,
        onClick = {
            scope.launch {
                // The save runs in scope while onDismiss is called right away, so the
                // dialog closes without waiting and a failed save is not reported here.
                postKosherReview(
                    recipe = recipe,
                    which = which,
                    kosherState = kosher,
                    fishState = fish,
                    pesachState = pesach
                )
            }
            onDismiss()
        }
    )
}
