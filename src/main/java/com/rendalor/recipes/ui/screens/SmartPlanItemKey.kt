package com.rendalor.recipes.ui.screens

import java.time.LocalDate

class SmartPlanItemKey(
    private val key: (LocalDate) -> Any,
    private val items: List<LocalDate>
) : (Int) -> Any {

    /**
     * Index must lie within items, or this throws; the key depends on the date alone.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
