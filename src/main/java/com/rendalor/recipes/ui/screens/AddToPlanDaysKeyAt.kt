/*
 * Maps a list index to a key by passing the date at that index to key.
 */
package com.rendalor.recipes.ui.screens

import java.time.LocalDate

class AddToPlanDaysKeyAt(internal val key: Function1<LocalDate, Any>, internal val items: List<LocalDate>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}
