/*
 * Key function returning null for any item, with INSTANCE as a shared copy.
 */
package com.rendalor.recipes.ui.screens

class PlanItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? { return null }

    companion object {
        @JvmField
        val INSTANCE = PlanItemsDefaultKey()
    }
}
