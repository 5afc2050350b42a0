/*
 * Renders the meals section of a library list as one lazy-list item: a section header linking to
 * the full meals screen, then either a tappable prompt to create a first meal or a horizontal
 * strip of meal cards. The meals State is read during composition, so a change to it recomposes
 * the item and can switch between the two branches. Every tap leaves through the
 * NavHostController, to the route "meals", "meal-edit" or "meal/{id}".
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RestaurantMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Meal
import com.rendalor.recipes.ui.common.SectionHeader
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

internal class LibraryMealsItem(
    private val navController: NavHostController,
    private val palette: Palette,
    private val meals: State<List<Meal>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        scope.invoke()
    }

    /**
     * The JvmName is required because this extension and the member invoke above would otherwise
     * compile to the same JVM signature taking one LazyItemScope.
     */
    @Composable
    @JvmName("invokeContent")
    private fun LazyItemScope.invoke() {
        Spacer(Modifier.height(20.dp))
        // The count argument is non-null only when at least one meal exists; with an empty list it
        // receives null.
        SectionHeader(
            t("ארוחות", "Meals"),
            count = if (meals.value.isNotEmpty()) t("הכל", "All") else null,
            onViewAll = { navController.navigate("meals") },
        )
        Spacer(Modifier.height(12.dp))

        if (meals.value.isEmpty()) {
            // The modifier order matters: clip comes before background so the fill is rounded, and
            // clickable comes before the inner padding so the whole 16dp-padded row responds to
            // taps.
            Row(
                Modifier
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(palette.paperDeep)
                    .clickable { navController.navigate("meal-edit") }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.RestaurantMenu, null, tint = palette.accent)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(t("ארוחה ראשונה", "Your first meal"), style = Type.body)
                    Text(
                        t("מצלמים את הצלחת ומסמנים אילו מתכונים היו בה", "Photograph the plate and mark the recipes in it"),
                        style = Type.label,
                        color = palette.inkSoft,
                    )
                }
            }
        } else {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Newest meals first, at most ten of them
                val shown = meals.value
                    .sortedWith(compareByDescending<Meal> { m -> m.eaten_on.orEmpty() }.thenByDescending { m -> m.created_at })
                    .take(10)
                // Sorting uses eaten_on descending, with null mapped to an empty string so undated
                // meals fall last, then created_at descending to break ties; for example "b",
                // null, "a" orders as "b", "a", null. The sort reruns whenever this LazyRow
                // content is recomposed.
                items(
                    count = shown.size,
                    key = { idx -> shown[idx].id },
                ) { idx ->
                    val m = shown[idx]
                    // Clickable comes before background, border and padding, so the full 150dp
                    // card, padding included, is the tap target.
                    Column(
                        Modifier
                            .width(150.dp)
                            .clickable { navController.navigate("meal/${m.id}") }
                            .background(palette.paperDeep, RoundedCornerShape(16.dp))
                            .border(1.dp, palette.stone, RoundedCornerShape(16.dp))
                            .padding(10.dp),
                    ) {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(92.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(palette.paperDeep),
                            contentAlignment = Alignment.Center,
                        ) { Text("🍽️", style = TextStyle(fontSize = 26.sp), textAlign = TextAlign.Center) }
                        Spacer(Modifier.height(6.dp))
                        // A blank title falls back to a generic label, and the single-line limit
                        // keeps card heights even.
                        Text(m.title.ifBlank { t("ארוחה", "Meal") }, style = Type.bodySmall, maxLines = 1)
                        // Diners is appended only when non-null, so a value of 4 yields the type
                        // label followed by " · 4", while null leaves the type label alone.
                        Text(
                            mealMealTypeLabel(m.meal_type) + (m.diners?.let { " · $it" } ?: ""),
                            style = Type.label,
                            color = palette.inkSoft,
                        )
                    }
                }
            }
        }
    }
}
