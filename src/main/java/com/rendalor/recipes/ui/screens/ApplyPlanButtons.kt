/*
 * Renders the last rows of the proposal list: a chip that toggles whether a shopping list is also
 * made, and a save button. On click, save sets busy, then in a coroutine builds a JSON body from
 * the proposal's fields and posts it to apply the plan. If the toggle is on, it then requests a
 * shopping list for the returned plan id, pulls data and replaces this screen with the new plan.
 * The MutableStates are shared with the caller: withList and kind are read when the request runs,
 * busy brackets the request, and error receives a localized message on any failure.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.PrimaryButton
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.t
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * Last list item: a toggle for also creating a shopping list, and the button
 * that saves the proposed plan, optionally builds its shopping list, syncs
 * and opens the new plan.
 */
internal class ApplyPlanButtons(
    private val scope: CoroutineScope,
    private val pr: JsonObject,
    private val repo: Repo,
    private val nav: NavHostController,
    private val lang: String,
    private val withList: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val kind: MutableState<String>,
    private val error: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        Spacer(Modifier.height(12.dp))
        // Flips the shared withList flag, which the save handler reads only after the apply call
        // returns.
        Chip(
            t("לייצר גם רשימת קניות", "Also make a shopping list"),
            withList.value,
            onClick = remember {
                { withList.value = !withList.value }
            },
        )

        Spacer(Modifier.height(12.dp))
        PrimaryButton(
            t("שמירת התכנון", "Save the plan"),
            Modifier.fillMaxWidth(),
            busy = busy.value,
            onClick = remember(scope, pr, repo, nav, lang) {
                {
                    busy.value = true
                    scope.launch {
                        try {
                            val e = Repo.q(str(pr, "title") ?: "Plan")
                            // A kind given by the proposal wins, and the kind state is the
                            // fallback when the proposal has none.
                            val ka = str(pr, "kind") ?: kind.value
                            val sd = str(pr, "start_date")
                            val ed = str(pr, "end_date")
                            // guests is inserted unquoted, so its text becomes a raw JSON value,
                            // and an absent value becomes null.
                            val g = str(pr, "guests")
                            // entries is inserted as the proposal's JSON element text, and a
                            // missing key yields the text null through string templating.
                            val body =
                                """{"title":$e,"kind":${Repo.q(ka)},"start_date":${Repo.q(sd)},""" +
                                    """"end_date":${Repo.q(ed)},"guests":${g ?: "null"},""" +
                                    """"entries":${pr["entries"]}}"""
                            val r = repo.call("POST", "/ai/plan/apply", body)
                            // The cast and !! throw if the response is not an object or lacks
                            // plan_id. The catch below turns that into an error message, and no
                            // navigation happens.
                            val planId = str(r as JsonObject, "plan_id")!!
                            if (withList.value) {
                                // Runs only once plan_id is known. If it fails, the plan is
                                // already saved, but pull and navigation are skipped and the error
                                // is shown.
                                repo.call("POST", "/plans/$planId/shopping-list", "{}")
                            }
                            repo.pull()
                            // Popping first removes this screen, so going back from the new plan
                            // returns to the screen before it, not to the proposal.
                            nav.popBackStack()
                            nav.navigate(Routes.plan(planId))
                        } catch (ex: Exception) {
                            error.value = errorText(ex, lang)
                        }
                        // Reached after both success and a caught failure, so the button leaves
                        // its busy state either way.
                        busy.value = false
                    }
                }
            },
        )
        Spacer(Modifier.height(40.dp))
    }
}
