/*
 * Offers a row of fixed dollar caps as chips. Tapping one launches a coroutine that sends the cap
 * to the server, puts the reply into the shared budget state and reports success or failure in a
 * snackbar.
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

@Suppress("LongMethod", "CyclomaticComplexMethod")
@Composable
internal fun FlowRowScope.BudgetChips(
    capNow: Double,
    scope: CoroutineScope,
    repo: Repo,
    snackbar: SnackbarHostState,
    lang: String,
    budget: MutableState<JsonObject?>,
) {
    // A chip is selected by comparing the truncated cap, so a capNow of 50.9 selects the 50 chip,
    // while a cap not in this list selects none.
    listOf(30, 50, 100, 200, 500).forEach { n ->
        Chip(
            "$" + n,
            selected = capNow.toInt() == n,
            onClick = {
                scope.launch {
                    // n is always an Int from the fixed list, so the body is plain JSON such as
                    // {"cap_usd":100}.
                    runCatching { repo.api.put("/ai/budget", """{"cap_usd":$n}""") }
                        .onSuccess {
                            budget.value = it
                            // "$$n" gives a literal dollar sign followed by the number, such as
                            // "Cap set to $100".
                            snackbar.showSnackbar(
                                tr(lang, "התקרה עודכנה ל-$$n", "Cap set to $$n")
                            )
                        }
                        .onFailure { snackbar.showSnackbar(errorText(it, lang)) }
                }
            },
        )
    }
}
