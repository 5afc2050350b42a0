/*
 * Draws one day of a weekly meal plan as a lazy-list item: a header with the day label, calendar
 * tags, candle-lighting and havdalah times, and an add button, then any kashrut warnings, then one
 * row per planned entry. WeekDayItems holds the shared list and state objects and is called with
 * an index into items. It reads the day's DayInfo from zmanim and the matching entries from every
 * visible plan. Clicks are handed to remembered callback objects (SetAddForDate,
 * OpenPlannedRecipe, DeleteEntryAction), which take the mutable state, navigation controller, repo
 * and snackbar they need.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.DayInfo
import com.rendalor.recipes.data.Plan
import com.rendalor.recipes.data.PlanEntry
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import com.rendalor.recipes.data.Version
import com.rendalor.recipes.ui.common.AuthorTag
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDate

/**
 * Only reads the State holders, except addFor, which the add button's callback receives. The same
 * instance can serve every row of the list because each call picks its own date by index.
 */
class WeekDayItems(
    private val items: List<LocalDate>,
    private val visible: List<Plan>,
    private val zmanim: MutableState<Map<String, DayInfo>>,
    private val lang: String,
    private val palette: Palette,
    private val me: State<User?>,
    private val addFor: MutableState<LocalDate?>,
    private val recipes: State<Map<String, Recipe>>,
    private val nav: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val repo: Repo,
    private val snackbar: SnackbarHostState,
    private val users: State<Map<String, User>>,
) {
    /**
     * The index i must be within items, or the lookup throws.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        i: Int
    ) {
        val d: LocalDate = items[i]
        // DayInfo is keyed by the date's ISO text from LocalDate.toString, and plan entries store
        // date in the same form, so both lookups use d.toString().
        val by = zmanim.value[d.toString()]
        // Gathers matching entries from all visible plans and keeps each with its plan, so
        // ownership can be checked per row. Entries are ordered by MealOrderKey, and PositionKey
        // decides only between entries that tie on it.
        val entries: List<Pair<Plan, PlanEntry>> = visible.flatMap { p ->
            p.entries.filter { it.date == d.toString() }.map { p to it }
        }.sortedWith(
            compareBy(
                MealOrderKey,
                PositionKey
            )
        )
        // Uses the device's default time zone, so the accent colour follows the local clock.
        val isToday: Boolean = d == LocalDate.now()
        Column(
            modifier = Modifier.Companion.fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp)
        ) {
            Row(
                modifier = Modifier.Companion,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.Companion.weight(1f)
                ) {
                    SerifText(
                        text = dayLabel(d, lang),
                        style = Type.heading,
                        color = if (isToday) palette.accent else palette.ink
                    )
                    // Missing parts are dropped before joining, and only the first holiday is
                    // shown. With a Hebrew date and a parsha but no holidays, this gives "hebrew ·
                    // parsha". With no DayInfo, it is empty and the line is skipped.
                    val tags: String =
                        listOfNotNull(by?.hebrew, by?.parsha, by?.holidays?.firstOrNull()).joinToString(" · ")
                    if (!tags.isBlank()) {
                        Text(
                            text = tags,
                            style = Type.label,
                            color = palette.olive
                        )
                    }
                    // Null unless the day has a candle-lighting value and timeOf formats it. The
                    // user's tzid is passed, and it is null while no user is loaded.
                    val candle: String? = timeOf(by?.candle_lighting, me.value?.tzid)
                    if (candle != null) {
                        val candles: String = t("הדלקת נרות $candle", "Candles $candle")
                        Text(
                            text = candles,
                            style = Type.label,
                            color = palette.accent
                        )
                    }
                    val out: String? = timeOf(by?.havdalah, me.value?.tzid)
                    if (out != null) {
                        val havdalah: String = t("הבדלה $out", "Havdalah $out")
                        Text(
                            text = havdalah,
                            style = Type.label,
                            color = palette.accent
                        )
                    }
                }
                val addIcon: ImageVector = Icons.Outlined.Add
                val addLabel: String = t("הוספה", "Add")
                // Keyed on d, so the callback is rebuilt only when this item shows a different
                // date.
                val onAdd: () -> Unit = remember(d) { SetAddForDate(d, addFor) }
                IconAction(
                    icon = addIcon,
                    description = addLabel,
                    onClick = onAdd
                )
            }
            // Grouping keeps the order of the sorted entries, so warnings come out in meal order.
            val meals: Map<String, List<Pair<Plan, PlanEntry>>> = entries.groupBy { it.second.meal }
            // Warn about kashrut conflicts between the recipes planned for the same meal
            for ((meal, mealEntries) in meals) {
                // Only entries whose recipe_id resolves in recipes and whose recipe has a current
                // version take part. Free-text entries and unknown ids are skipped.
                val recs: List<Version> =
                    mealEntries.mapNotNull { rec -> rec.second.recipe_id?.let { recipes.value[it] }?.current }
                // The checks are exclusive: a meal with meat, dairy and fish recipes shows only
                // the meat-and-dairy warning.
                if (recs.any { r -> r.kosher_type == "meat" } && recs.any { r -> r.kosher_type == "dairy" }) {
                    Text(
                        text = t(mealName(meal, lang) + ": בשרי וחלבי באותה סעודה", mealName(meal, lang) + ": meat and dairy in one meal"),
                        style = Type.label,
                        color = palette.meat
                    )
                } else if (recs.any { r -> r.kosher_type == "meat" } && recs.any { r -> r.contains_fish }) {
                    Text(
                        text = t(mealName(meal, lang) + ": דגים ובשר. להגיש בנפרד", mealName(meal, lang) + ": fish and meat, serve separately"),
                        style = Type.label,
                        color = palette.meat
                    )
                }
            }
            for (pair in entries) {
                val plan = pair.component1()
                val entry = pair.component2()
                // Null for free-text entries, or when the id is not yet in the recipes map.
                val recipe: Recipe? = entry.recipe_id?.let<String, Recipe?> {
                    recipes.value[it]
                }
                // A row is clickable only when its recipe resolved, so free-text rows ignore taps.
                Row(
                    modifier = Modifier.Companion.fillMaxWidth().clickable(
                        enabled = recipe != null,
                        onClick = remember(recipe, nav, entry) { OpenPlannedRecipe(recipe, nav, entry) }
                    ).padding(vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = mealName(entry.meal, lang),
                        modifier = Modifier.Companion.width(width = 92.dp),
                        style = Type.label,
                        color = palette.inkSoft
                    )
                    Column(
                        modifier = Modifier.Companion.weight(weight = 1f)
                    ) {
                        // The title uses the LocalLang composition local, while meal labels use
                        // the lang passed in. When there is no recipe title, the entry's free_text
                        // is shown, and an empty string if that is null too.
                        val title: String? = recipe?.current
                            ?.titleFor(LocalLang.current)
                        SerifText(
                            text = title ?: (entry.free_text ?: ""),
                            style = Type.cardTitle,
                            maxLines = 1
                        )
                        // While no user is loaded, me.value?.id is null. A plan with a non-null
                        // owner_id then shows the author tag and no remove button.
                        if (plan.owner_id != me.value?.id) {
                            AuthorTag(
                                author = users.value[plan.owner_id]
                            )
                        }
                    }
                    if (plan.owner_id == me.value?.id) {
                        val closeIcon: ImageVector = Icons.Outlined.Close
                        val removeLabel: String = t("הסרה", "Remove")
                        // The keys include lang, so the remove callback is rebuilt when the
                        // language changes as well as when the plan or entry does.
                        val onRemove: () -> Unit = remember(coroutineScope, repo, plan, entry, snackbar, lang) {
                            DeleteEntryAction(coroutineScope, repo, plan, entry, snackbar, lang)
                        }
                        IconAction(
                            icon = closeIcon,
                            description = removeLabel,
                            onClick = onRemove
                        )
                    }
                }
            }
        }
        // Drawn after the day's column, so every day item ends with a separator, including the
        // last one.
        Hairline(
            modifier = Modifier.Companion.padding(horizontal = 20.dp)
        )
    }
}
