package com.rendalor.recipes.ui.screens

import java.time.LocalDate

class SmartPlanItemContentType(
    private val contentType: (LocalDate) -> Any?,
    private val items: List<LocalDate>
) : (Int) -> Any? {

    /**
     * The item is looked up by position, so index must be within items. A null result from
     * contentType is passed through unchanged.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
