/*
 * Shows the meal list screen, built from the repository's meals and current user, which Graph
 * exposes as observed state. The list is filtered by a local "mine only" flag and sorted, then
 * drawn either as an empty state or as a lazy list of MealCard rows. The two chips flip that flag,
 * which recomposes the screen and rebuilds the list. Navigation goes through LocalNav: "meal-edit"
 * opens the editor for a new meal, and "meal/{id}" opens a tapped meal.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.Meal
import com.rendalor.recipes.ui.common.Chip
import com.rendalor.recipes.ui.common.EmptyState
import com.rendalor.recipes.ui.common.IconAction
import com.rendalor.recipes.ui.common.LocalNav
import com.rendalor.recipes.ui.common.TopBar
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.LocalLang

@Composable
fun MealsScreen() {
    val nav = LocalNav.current
    val lang = LocalLang.current

    // collectAsState subscribes to the repository flows, so any change to the meals or to the
    // current user recomposes the screen and rebuilds the filtered list.
    val meals = Graph.repo.meals.collectAsState()
    val me = Graph.repo.me.collectAsState()
    // The remembered flag keeps the filter choice across recompositions, and false means
    // everyone's meals are shown; while no user is loaded, Mine compares owner_id against a null
    // id.
    val mineOnly = remember { mutableStateOf(false) }

    // Newest meals first; ties broken by creation time.
    val list = meals.value
        .filter { meal -> !mineOnly.value || meal.owner_id == me.value?.id }
        .sortedWith(
            compareByDescending<Meal> { it.eaten_on }
                .thenByDescending { it.created_at }
        )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The second argument is the back action, which pops this screen; the trailing lambda
        // supplies the bar's actions.
        TopBar(t("ארוחות", "Meals"), { nav.popBackStack() }) {
            IconAction(Icons.Outlined.Add, t("ארוחה חדשה", "New meal")) {
                nav.navigate("meal-edit")
            }
        }

        Row(
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both chips read and write the same boolean, so exactly one of them is shown as
            // selected at any time.
            Chip(t("של כולן", "Everyone's"), selected = !mineOnly.value) {
                mineOnly.value = false
            }
            Chip(t("שלי", "Mine"), selected = mineOnly.value) {
                mineOnly.value = true
            }
        }

        // Empty covers both the case of no meals at all and a Mine filter with no matches; for
        // example, two meals owned by others with Mine selected leave nothing to show. Its action
        // opens the same editor as the top bar.
        if (list.isEmpty()) {
            EmptyState(
                title = t("עוד אין ארוחות", "No meals yet"),
                body = t(
                    "מצלמים את הצלחת ומסמנים אילו מתכונים היו בה.",
                    "Take a photo of the plate and mark which recipes were in it."
                ),
                actionLabel = t("ארוחה חדשה", "New meal"),
                onAction = { nav.navigate("meal-edit") }
            )
        } else {
            LazyColumn(
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 10.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Keying each row by meal id keeps a card's identity stable when the filter or
                // sort changes the order of the list.
                items(
                    items = list,
                    key = { it.id }
                ) { meal ->
                    MealCard(
                        meal = meal,
                        onClick = { nav.navigate("meal/${meal.id}") }
                    )
                }
            }
        }
    }
}
