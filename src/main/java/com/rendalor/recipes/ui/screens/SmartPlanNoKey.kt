package com.rendalor.recipes.ui.screens

// Default content type for list items: none.
private object SmartPlanNoKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item gets null.
     */
    override fun invoke(p1: Any?): Any? = null
}
