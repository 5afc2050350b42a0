/*
 * Orders recipes by their title in lang, and a null title, as when current is null, sorts before
 * any other title.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.ui.common.titleFor

private class TitleComparator(
    private val lang: String
) : Comparator<Recipe> {
  override fun compare(a: Recipe, b: Recipe): Int {
    val aTitle = a.current?.let { c -> titleFor(c, lang) }
    val bTitle = b.current?.let { c -> titleFor(c, lang) }
    return compareValues(aTitle, bTitle)
  }
}
