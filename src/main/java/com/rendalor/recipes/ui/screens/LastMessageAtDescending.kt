/*
 * Orders questions by last_message_at, newest first, by swapping arguments; nulls sort last.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Question

private class LastMessageAtDescending : Comparator<Question> {
    override fun compare(a: Question, b: Question): Int = compareValues(b.last_message_at, a.last_message_at)
}
