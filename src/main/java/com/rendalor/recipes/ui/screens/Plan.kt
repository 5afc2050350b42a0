package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Plan
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.EmptyState
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.LocalPalette
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import java.time.LocalDate
import kotlinx.serialization.json.JsonObject

/** One plan: its days from start to end with their entries, the add-entry sheet and the menu. */
@Composable
fun PlanScreen(id: String) {
    val repo = Graph.repo
    val nav = LocalNav.current
    val snackbar = LocalSnackbar.current
    val lang = LocalLang.current
    val palette = LocalPalette.current
    val scope = rememberCoroutineScope()
    val plans by repo.plans.collectAsState()
    val me by repo.me.collectAsState()
    val recipes = repo.recipesById.collectAsState()
    val menu = remember { mutableStateOf(false) }
    val addFor = remember { mutableStateOf<LocalDate?>(null) }
    val plan = plans.firstOrNull { it.id == id }
    if (plan == null) {
        Column {
            TopBar(onBack = { nav.popBackStack() })
            EmptyState(t("התכנון לא נמצא", "Plan not found"))
        }
        return
    }
    val mine = plan.owner_id == me?.id
    val end = LocalDate.parse(plan.end_date)
    val days: List<Any?> = generateSequence(LocalDate.parse(plan.start_date)) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }.toList()
    Column(Modifier.fillMaxSize()) {
        TopBar(plan.title, { nav.popBackStack() }) {
            PlanMenuBoxContent(palette, menu, scope, repo, id, nav, snackbar, lang, mine, plan)
        }
        val kind = when (plan.kind) {
            "shabbat" -> t("שבת", "Shabbos")
            "week" -> t("שבוע", "Week")
            else -> t("אירוע", "Event")
        }
        Text("$kind · ${plan.start_date} – ${plan.end_date}", Modifier.padding(horizontal = 20.dp), color = palette.inkSoft, style = Type.label)
        LazyColumn(Modifier.weight(1f)) {
            items(days.size, key = { days[it].toString() }) { i ->
                PlanDayItem(days, plan, lang, mine, addFor, nav, recipes, palette, scope, repo, id)(this, i)
            }
        }
    }
    addFor.value?.let { d -> AddEntrySheet(id, d) { addFor.value = null } }
}

/** Copies the plan into a plan of my own and opens the copy. */
internal suspend fun copyPlan(repo: Repo, id: String, nav: NavHostController, snackbar: SnackbarHostState, lang: String) {
    runCatching { repo.call("POST", "/plans/$id/copy", "{}") }
        .onSuccess { r -> (r["plan"] as? JsonObject)?.str("id")?.let { nav.navigate(Routes.plan(it)) } }
        .onFailure { snackbar.showSnackbar(errorText(it, lang)) }
}

/** Shares the plan with the family, or makes it private again. */
internal suspend fun togglePlanVisibility(repo: Repo, id: String, plan: Plan) {
    runCatching { repo.call("PATCH", "/plans/$id", """{"sharing":"${if (plan.sharing == "family") "private" else "family"}"}""") }
}

/** Makes the plan's shopping list and opens it. */
internal suspend fun makeShoppingList(repo: Repo, id: String, nav: NavHostController) {
    runCatching { repo.call("POST", "/plans/$id/shopping-list", "{}") }
        .onSuccess { r -> (r["list"] as? JsonObject)?.str("id")?.let { nav.navigate(Routes.list(it)) } }
}

/** Deletes the plan and leaves its screen. */
internal suspend fun deletePlan(repo: Repo, id: String, nav: NavHostController) {
    runCatching { repo.call("DELETE", "/plans/$id") }.onSuccess { nav.popBackStack() }
}

@Composable
internal fun CopyPlanLabel() = Text(t("העתקה לתכנון שלי", "Copy to my plans"), style = Type.body)

@Composable
internal fun PlanVisibilityLabel(plan: Plan) =
    Text(if (plan.sharing == "family") t("להפסיק לשתף", "Stop sharing") else t("שיתוף עם כולן", "Share with everyone"), style = Type.body)

@Composable
internal fun ShoppingListLabel() = Text(t("רשימת קניות", "Shopping list"), style = Type.body)

@Composable
internal fun DeletePlanLabel(palette: Palette) = Text(t("מחיקת התכנון", "Delete the plan"), color = palette.meat, style = Type.body)
