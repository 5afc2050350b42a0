/*
 * Maps a grid index to a key by applying the per-recipe key function to the recipe at that index
 * in items.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Recipe

class CategoryGridKey(key: Function1<Recipe, Any>, items: List<Recipe>) : Function1<Int, Any> {
   private val key: Function1<Recipe, Any>
   private final val items: List<Recipe>

   init {
      this.key = key;
      this.items = items;
   }

   public override operator fun invoke(index: Int): Any {
      return this.key.invoke(this.items.get(index));
   }
}
