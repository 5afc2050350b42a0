package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Line
import com.rendalor.recipes.ui.common.formatQty

/**
 * A line's text at [factor]: its amount scaled (both ends of a range) with its unit, item and note.
 * A line without an amount, or one whose amount is fixed, reads as written.
 */
fun lineText(line: Line, factor: Double, lang: String): String {
    val min = line.qty_min
    if (factor == 1.0 || min == null || line.scaling == "fixed" || line.item.isBlank()) return line.text
    val qty = formatQty(min * factor) + (line.qty_max?.let { "–" + formatQty(it * factor) } ?: "")
    return listOfNotNull(qty, line.unit, line.item).joinToString(" ") + (line.note?.let { ", $it" } ?: "")
}
