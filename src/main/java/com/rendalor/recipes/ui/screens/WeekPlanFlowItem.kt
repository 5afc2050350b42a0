/*
 * Draws the current week's plan inside one lazy list item: a 16 dp gap, then a wrapping row inset
 * 20 dp at each side. The row's children come from a PlannerFlowRowContent built from the same
 * seven values this class holds, so the plan, repository, navigation, snackbar, language and week
 * start all pass straight through unchanged, a null plan included.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Plan
import com.rendalor.recipes.data.Repo
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

// List item showing the current week's plan as a wrapping row of entries.
internal class WeekPlanFlowItem(
    private val myWeek: Plan?,
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val nav: NavHostController,
    private val snackbar: SnackbarHostState,
    private val lang: String,
    private val ws: LocalDate,
) {
    /**
     * FlowRow is marked with ExperimentalLayoutApi, so the opt-in is needed for this call to
     * compile.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Spacer(Modifier.height(16.dp))
        FlowRow(
            modifier = Modifier.padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A new PlannerFlowRowContent is built on each recomposition, and whatever its invoke
            // emits here becomes the row's children, wrapped onto new lines and spaced 10 dp both
            // ways.
            with(PlannerFlowRowContent(myWeek, scope, repo, nav, snackbar, lang, ws)) { invoke() }
        }
    }
}
