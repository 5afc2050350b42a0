/*
 * Draws one chip per cap amount in a flow row and marks the chip that equals the current cap. A
 * tap starts a coroutine in the given scope that sends the new cap to the server, replaces the
 * shared voice state with the reply, and shows a confirmation or the error in the snackbar.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** The four cap chips (`$5` / `$10` / `$20` / `$50`) — selected chip
 *  mirrors the current cap; tapping one PUTs the new cap and stores the
 *  response as the voice status. */
@Composable
internal fun FlowRowScope.SettingsChipRow(
    vCap: Double,
    scope: CoroutineScope,
    repo: Repo,
    snackbar: SnackbarHostState,
    lang: String,
    voice: MutableState<JsonObject?>,
) {
    // `toInt` truncates the cap, so a cap of 10.9 selects the `$10` chip, and a cap not in this
    // list selects none.
    listOf(5, 10, 20, 50).forEach { usd ->
        Chip(
            "\$$usd",
            vCap.toInt() == usd,
            onClick = {
                scope.launch {
                    // The body is built as a string, so tapping `$20` sends `{"cap_usd":20}`.
                    runCatching { repo.api.put("/voice/budget", "{\"cap_usd\":$usd}") }
                        .onSuccess {
                            // The state is set before `showSnackbar`, which suspends until the
                            // snackbar is dismissed.
                            voice.value = it
                            snackbar.showSnackbar(
                                tr(
                                    lang,
                                    "התקרה של השף עודכנה ל-$$usd",
                                    "Chef cap set to $$usd",
                                )
                            )
                        }
                        .onFailure { e -> snackbar.showSnackbar(errorText(e, lang)) }
                }
            },
        )
    }
}
