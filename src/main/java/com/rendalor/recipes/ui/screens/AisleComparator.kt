/*
 * Orders aisle name strings by their position in AISLE_ORDER rather than alphabetically.
 */
package com.rendalor.recipes.ui.screens

internal class AisleComparator : Comparator<String> {
    override fun compare(
        first: String,
        second: String,
    ): Int {
        // Aisles missing from AISLE_ORDER sort last.
        val oi = AISLE_ORDER.indexOf(first).takeIf { it >= 0 } ?: 99
        val ai = AISLE_ORDER.indexOf(second).takeIf { it >= 0 } ?: 99
        // Two unlisted aisles both become 99 and compare equal; an aisle at index 2 against an
        // unlisted one gives compareValues(2, 99), which is negative.
        return compareValues(oi, ai)
    }
}
