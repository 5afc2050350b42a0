package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Meal

// Fixed-width meal card in a lazy row; opens the meal on tap.
@Composable
internal fun LazyItemScope.LazyMealItem(items: List<Any?>, index: Int, nav: NavHostController) {
    // The cast throws ClassCastException when the entry is null or not a Meal.
    val meal = items[index] as Meal
    // A fixed 170dp width gives cards equal size; a tap opens "meal/" plus the id.
    MealCard(meal, Modifier.width(170.dp), true) { nav.navigate("meal/" + meal.id) }
}
