/*
 * Holds an editable title and lines as Compose state, so reads recompose on change.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class GroupState(
    title: String,
    lines: String,
) {
    var title by mutableStateOf(title)
    var lines by mutableStateOf(lines)
}
