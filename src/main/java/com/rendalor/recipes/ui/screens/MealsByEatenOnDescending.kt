package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Meal

// Most recently eaten meals first.
internal val MealsByEatenOnDescending: Comparator<Meal> = compareByDescending { it.eaten_on }
