/*
 * Index-based wrapper for the list's content-type function: it looks up the recipe at the index in
 * items and passes it to contentType.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Recipe

class CategoryRowContentType(contentType: Function1<Recipe, Any?>, items: List<Recipe>) : Function1<Int, Any?> {
   private val contentType: Function1<Recipe, Any?>
   private final val items: List<Recipe>

   init {
      this.contentType = contentType;
      this.items = items;
   }

   public override operator fun invoke(index: Int): Any? {
      return this.contentType.invoke(this.items.get(index));
   }
}
