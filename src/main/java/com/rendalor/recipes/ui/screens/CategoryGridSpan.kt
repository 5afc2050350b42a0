/*
 * Adapts a span function that takes a recipe into the index-based form a lazy grid asks for,
 * looking up the recipe at that index in items.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.rendalor.recipes.data.Recipe

class CategoryGridSpan(span: Function2<LazyGridItemSpanScope, Recipe, GridItemSpan>, items: List<Recipe>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
   private val span: Function2<LazyGridItemSpanScope, Recipe, GridItemSpan>
   private final val items: List<Recipe>

   init {
      this.span = span;
      this.items = items;
   }

   public override operator fun invoke(sp: LazyGridItemSpanScope, index: Int): GridItemSpan {
      // The span scope is passed through unchanged.
      return this.span.invoke(sp, this.items.get(index));
   }
}
