/*
 * Shows a horizontal, lazily composed strip of recipe covers, and each cover opens its recipe's
 * screen when tapped. Unlike ChefList, this class is not a function type. It declares invoke as an
 * operator, so an instance can be called like a composable that takes a LazyItemScope, which it
 * ignores. Each cover's image id comes from coverId, given the recipe and the covers map.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.RecipeCover

/** The "want to try" row: recipe covers only, each one tappable. */
private class WantTryRow(
    private val list: List<Recipe>,
    private val controller: NavHostController,
    private val covers: Map<String, String>,
) {
  @Composable
  operator fun invoke(p1: LazyItemScope) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
      // Keying items by recipe id keeps each item's state with its recipe when the list reorders.
      // Ids must be unique within list, or LazyRow throws.
      items(list, key = { it.id }) { r ->
        Column(
            Modifier.width(120.dp).clickable(onClick = { controller.navigate(Routes.recipe(r.id)) }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
          RecipeCover(
              r.current,
              coverId(r, covers),
              Modifier.fillMaxWidth().aspectRatio(0.8f).clip(RoundedCornerShape(2.dp)),
              thumb = true,
          )
        }
      }
    }
  }
}
