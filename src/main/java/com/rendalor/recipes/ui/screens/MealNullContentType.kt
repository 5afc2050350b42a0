package com.rendalor.recipes.ui.screens

/** Default content type: every item maps to null. */
internal object MealNullContentType : (Any?) -> Nothing? {
    /**
     * A null content type puts every item in one reuse pool.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
