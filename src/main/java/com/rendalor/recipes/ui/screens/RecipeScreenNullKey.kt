package com.rendalor.recipes.ui.screens

// Lambda that returns null for every item.
internal object RecipeScreenNullKey : Function1<Any?, Any?> {
    /**
     * A null key makes Compose key each item by its position.
     */
    override fun invoke(it: Any?): Any? {
        return null
    }
}
