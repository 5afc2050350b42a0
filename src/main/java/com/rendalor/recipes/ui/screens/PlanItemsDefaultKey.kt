package com.rendalor.recipes.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Returns null for every item, so the lazy list falls back to position-based keys.
 */
class PlanItemsDefaultKey : Lambda<Void?>(1), (Any?) -> Void? {
    override fun invoke(item: Any?): Void? { return null }

    companion object {
        @JvmField
        val INSTANCE = PlanItemsDefaultKey()
    }
}
