/*
 * A function that ignores its argument and always returns null.
 */
package com.rendalor.recipes.ui.screens

object AddToPlanDaysNoKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
