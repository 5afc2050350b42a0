package com.rendalor.recipes.ui.screens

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

private class KosherDialogContent(
    private val scope: CoroutineScope,
    private val recipe: Recipe,
    private val which: String,
    private val onDismiss: () -> Unit,
    private val kosher: MutableState<String?>,
    private val fish: MutableState<Boolean>,
    private val pesach: MutableState<String?>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, i: Int) {
        // Low bits equal to 2 mean no input changed; if the composer also allows skipping, the
        // earlier output is kept as is.
        if ((i and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    96571895,
                    i,
                    -1,
                    "com.rendalor.recipes.ui.screens.KosherDialog.<anonymous> (RecipeScreen.kt:830)"
                )
            }

            // The button stays disabled until a kosher type has been chosen.
            PrimaryButton(
                label = t(
                    he = "אישור",
                    en = "Confirm",
                    composer = composer,
                    changed = 54
                ),
                enabled = kosher.value != null,
                onClick = {
                    scope.launch {
                        // The save runs in scope while onDismiss is called right away, so the
                        // dialog closes without waiting and a failed save is not reported here.
                        kosherSave(
                            recipe = recipe,
                            which = which,
                            kosher = kosher,
                            fish = fish,
                            pesach = pesach
                        )
                    }
                    onDismiss()
                }
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
