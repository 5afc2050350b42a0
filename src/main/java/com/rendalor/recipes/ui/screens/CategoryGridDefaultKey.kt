package com.rendalor.recipes.ui.screens

// Default content type for the category grid: every item yields null.
object CategoryGridDefaultKey : Function1<Any?, Nothing?> {
   /**
    * The item is ignored, so every cell reports the same content type.
    */
   override fun invoke(item: Any?): Nothing? {
      return null;
   }
}
