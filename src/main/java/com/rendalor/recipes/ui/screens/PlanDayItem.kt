/*
 * Draws one date of a plan as a lazy list item, called with the item scope and an index into a
 * list whose entries at those indices are dates. The date's heading comes first, followed by a row
 * for each plan entry on that date. A row's title comes from a recipe in the observed recipes map,
 * so the rows redraw when that map changes. The add button writes the date into addFor, and each
 * remove button hands its entry to DeletePlanEntryAction along with scope, repo and id.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Plan
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.LocalSnackbar
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.formatQty
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope

/**
 * items must hold a LocalDate at every index passed to invoke, and mine controls who sees the add
 * and remove controls.
 */
class PlanDayItem(private val items: List<Any?>, private val plan: Plan, private val lang: String, private val mine: Boolean, private val addFor: MutableState<LocalDate?>, private val nav: NavHostController, private val recipes: State<Map<String, Recipe>>, private val palette: Palette, private val scope: CoroutineScope, private val repo: Repo, private val id: String) {

    // One day of the plan: a header with the day label, then that day's entries, then a divider.
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // A non-date item at this index throws ClassCastException, and an index past the end
        // throws IndexOutOfBoundsException.
        val date = items[index] as LocalDate

        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SerifText(dayLabel(date, lang), Type.heading, Modifier.weight(1f))

                // Adding is offered to the owner or when sharing is exactly "family", but removing
                // below needs mine alone, so family members can add entries but not remove them.
                if (mine || plan.sharing == "family") {
                    IconAction(Icons.Outlined.Add, t("הוספה", "Add")) {
                        // addFor is MutableState, so any composable reading it recomposes with the
                        // chosen day.
                        addFor.value = date
                    }
                }
            }

            // Entries match on the ISO date string (for example "2024-03-05"), then sort by meal
            // so each day lists meals in a stable order, the week view's order.
            plan.entries.filter { it.date == date.toString() }.sortedWith(MealOrderComparator()).forEach { entry ->
                val recipe = entry.recipe_id?.let { recipes.value[it] }

                // Clicks are disabled when recipe is null, which happens when recipe_id is null
                // (free-text entries) or the id is missing from the map.
                Row(
                    Modifier.fillMaxWidth()
                        .clickable(enabled = recipe != null, onClick = OpenPlannedRecipe(recipe, nav, entry))
                        .padding(vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The fixed 92dp width keeps titles aligned from row to row, whatever the meal
                    // name's length.
                    Text(mealName(entry.meal, lang), Modifier.width(92.dp), color = palette.inkSoft, style = Type.label)

                    // Recipe title in the current language, else the free text, else a placeholder.
                    val title = recipe?.current?.let { titleFor(it, LocalLang.current) }
                        ?: entry.free_text
                        ?: t("מתכון פרטי", "Private recipe")
                    // The title uses LocalLang.current, while the day and meal labels use the lang
                    // passed in, and weight(1f) gives it the width left after the label and the
                    // trailing items.
                    SerifText(title, Type.cardTitle, Modifier.weight(1f), maxLines = 1)

                    // The servings text is drawn only when the entry has a servings value.
                    entry.servings?.let { servings ->
                        Text(formatQty(servings), color = palette.inkSoft, style = Type.label)
                    }

                    if (mine) {
                        // LocalSnackbar.current is read during composition because the click
                        // handler runs outside composition and cannot read composition locals
                        // itself.
                        IconAction(Icons.Outlined.Close, t("הסרה", "Remove"), onClick = DeletePlanEntryAction(scope, repo, id, entry, LocalSnackbar.current, lang))
                    }
                }
            }
        }

        // The divider sits outside the padded Column, so it is not part of the vertical padding,
        // and its 20dp horizontal inset matches the Column's.
        Hairline(Modifier.padding(horizontal = 20.dp))
    }
}
