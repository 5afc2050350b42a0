package com.rendalor.recipes.ui.screens

// Default content type for the category list: every item yields null.
object CategoryRowDefaultKey : Function1<Any?, Nothing?> {
   /**
    * The item is ignored, so every row reports the same content type.
    */
   override fun invoke(item: Any?): Nothing? {
      return null;
   }
}
