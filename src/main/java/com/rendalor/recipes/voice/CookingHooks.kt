package com.rendalor.recipes.voice

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.rendalor.recipes.data.Version

/**
 * What the open cooking screen hands the chef: its recipe and version, the language it reads in,
 * its page, and the moves the chef's tools make there (go to a page, start a timer, tick a
 * "group:line" key, read a line as shown).
 */
class CookingHooks(
    val recipeId: String,
    val version: Version,
    val readLang: String,
    val getPage: () -> Int,
    val goToPage: (Int) -> Unit,
    val startTimer: (seconds: Int, label: String) -> Unit,
    val checked: SnapshotStateList<String>,
    val lineText: (gi: Int, li: Int) -> String,
) {
    fun page(): Int = getPage()
}
