package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.ShoppingItem

/**
 * Holding one id or null keeps at most one item expanded at a time.
 */
internal class ItemExpandToggle(
    private val item: ShoppingItem,
    private val expanded: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // Tapping the expanded item collapses it; any other item becomes the expanded one.
        expanded.value = if (expanded.value == item.id) null else item.id
    }
}
