/*
 * Key function that ignores its argument and always returns null.
 */
package com.rendalor.recipes.ui.screens

object ItemsDefaultKeyLambda : Function1<Any?, Any?> {
    public override fun invoke(index: Any?) : Nothing? = null
}
