package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Plan
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.QuietButton
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.tr
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * Buttons for the planner row. The shopping-list and share buttons appear only when myWeek is
 * non-null.
 */
internal class PlannerFlowRowContent(
    private val myWeek: Plan?,
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val nav: NavHostController,
    private val snackbar: SnackbarHostState,
    private val lang: String,
    private val ws: LocalDate,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        myWeek?.let { wk -> QuietButton(t("רשימת קניות מהשבוע", "Shopping list from this week")) {
            // Navigates only when the response holds a "list" object with an "id". A failed call
            // shows a snackbar.
            scope.launch { runCatching { repo.call("POST", "/plans/${wk.id}/shopping-list", "{}") }.onSuccess { r -> (r["list"] as? JsonObject)?.str("id")?.let { nav.navigate(Routes.list(it)) } }
                .onFailure { e -> snackbar.showSnackbar(e.errorText(lang)) } } }
            QuietButton(if (wk.sharing == "family") t("משותף · לבטל", "Shared · stop") else t("שיתוף עם כולן", "Share with everyone")) {
                // Flips "sharing" between "family" and "private" from the captured wk. The
                // response is ignored; a failure shows a snackbar.
                scope.launch { runCatching { repo.call("PATCH", "/plans/${wk.id}", """{"sharing":"${if (wk.sharing == "family") "private" else "family"}"}""") }
                    .onFailure { e -> snackbar.showSnackbar(e.errorText(lang)) } } } }
        QuietButton(t("תכנון שבת חכם", "Smart Shabbos plan")) { nav.navigate("smart-plan") }
        QuietButton(t("תכנון חדש", "New plan")) {
            // New plan starts five days after the week start and ends the next day
            scope.launch { val title = tr(lang, "שבת", "Shabbos") + " ${ws.plusDays(5).dayOfMonth}/" + "${ws.plusDays(5).monthValue}"
                // The title is quoted through Repo.q. The dates go in as LocalDate's ISO text. A
                // failure shows a snackbar.
                runCatching { repo.call("POST", "/plans", """{"title":${Repo.q(title)},"kind":"shabbat","start_date":"${ws.plusDays(5)}","end_date":"${ws.plusDays(6)}"}""") }.onSuccess { r -> (r["plan"] as? JsonObject)?.str("id")?.let { nav.navigate(Routes.plan(it)) } }
                    .onFailure { e -> snackbar.showSnackbar(e.errorText(lang)) } } }
    }
}
