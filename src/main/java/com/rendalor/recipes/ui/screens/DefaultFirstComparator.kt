package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.ShoppingList

/** Orders default lists first. */
internal class DefaultFirstComparator : Comparator<ShoppingList> {
    /**
     * Boolean orders false before true, so swapping the arguments puts defaults first. Equal flags
     * compare as 0.
     */
    override fun compare(a: ShoppingList, b: ShoppingList) = b.is_default.compareTo(a.is_default)  // true first
}
