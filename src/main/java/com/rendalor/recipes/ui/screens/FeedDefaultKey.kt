/*
 * Ignores its argument and returns null for every item.
 */
package com.rendalor.recipes.ui.screens

object FeedDefaultKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
