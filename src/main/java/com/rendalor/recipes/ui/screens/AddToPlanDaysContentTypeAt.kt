/*
 * Maps a list index to a content type by passing the date at that index to contentType.
 */
package com.rendalor.recipes.ui.screens

import java.time.LocalDate

class AddToPlanDaysContentTypeAt(internal val contentType: Function1<LocalDate, Any?>, internal val items: List<LocalDate>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // items.get throws if index is outside the list.
        return contentType(items.get(index))
    }
}
