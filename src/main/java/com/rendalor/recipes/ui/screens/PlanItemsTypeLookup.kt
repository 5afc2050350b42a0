package com.rendalor.recipes.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Maps a list index to the caller's content type for that item.
 */
class PlanItemsTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? { return contentType(items[index]) }
}
