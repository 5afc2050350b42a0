/*
 * Renders one lazy-list row from an index, using the recipe's published version. The row shows its
 * localized title, clickable through an OpenRecipeAction, and a note label when that version has
 * uncertain entries. Three kosher-type chips follow, and tapping one launches an import with the
 * chosen kind. Each callback is remembered against its inputs, so recomposition reuses it until an
 * input changes.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.SerifText
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.LocalLang
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type
import kotlinx.coroutines.CoroutineScope

class RecipeItemContent(
    private val items: List<Recipe>,
    private val nav: NavHostController,
    private val p: Palette,
    private val scope: CoroutineScope,
    private val repo: Repo,
) {
    @Composable
    fun LazyItemScope.Item(i: Int) {
        // items[i] throws if i is outside the list, so callers must pass indexes taken from this
        // same list.
        val recipe = items[i]
        // Recipes without a published version render nothing
        val published = recipe.published ?: return@Item
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SerifText(titleFor(published, LocalLang.current), Type.cardTitle, modifier = Modifier.weight(1f)
                    .clickable(onClick = remember(nav, recipe) { OpenRecipeAction(nav, recipe) }), maxLines = 2)
                if (published.uncertain.isNotEmpty()) {
                    Text(t("הערה", "Note"), style = Type.label, color = p.accent)
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is selected when kosher_type equals its kind key; for example, "dairy"
                // selects the second chip. The key, not the localized label, is passed to the
                // import.
                listOf("meat" to t("בשרי", "Meat"), "dairy" to t("חלבי", "Dairy"), "pareve" to t("פרווה", "Pareve"))
                    .forEach { (kind, label) ->
                        Chip(label, published.kosher_type == kind,
                            onClick = remember(scope, repo, recipe, kind, published) {
                                ImportLaunch(scope, repo, recipe, kind, published)
                            })
                    }
            }
        }
        // This sits after the Column, so the early return above also drops the divider for
        // unpublished recipes.
        Hairline(Modifier.padding(horizontal = 20.dp))
    }
}
