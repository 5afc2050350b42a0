/*
 * Draws one meal-plan entry as a clickable lazy-list row: a meal label followed by a single-line
 * title. The entry's recipe_id is looked up in the recipe list read from recipesState. The row is
 * clickable only when that lookup finds a recipe, and the click runs openRecipeAction with that
 * recipe and nav. Entries with no recipe_id, or an id that matches no loaded recipe, show their
 * free text instead.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.PlanEntry
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import com.rendalor.recipes.ui.theme.localLang

class LibraryPlanRow(
    private val items: List<PlanEntry>,
    private val nav: NavHostController,
    private val recipesState: State<List<Recipe>>,
    private val lang: String,
    private val palette: Palette,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val e = items[index]
        // Reading value during composition recomposes the row when the list changes, so a link can
        // appear once the matching recipe loads.
        val recipes = recipesState.value
        val linked = e.recipe_id?.let { id -> recipes.firstOrNull { it.id == id } }
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(enabled = linked != null, onClick = remember(linked, nav) { openRecipeAction(linked, nav) })
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 90dp label keeps titles aligned across rows; the label uses the lang
            // passed in, while the title below uses localLang.current.
            Text(mealName(e.meal, lang), style = Type.label, color = palette.olive, modifier = Modifier.width(90.dp))
            // Linked recipe's current title, else the entry's free text
            SerifText(linked?.current?.titleFor(localLang.current) ?: e.free_text.orEmpty(), style = Type.cardTitle, modifier = Modifier.weight(1f), maxLines = 1)
        }
    }
}
