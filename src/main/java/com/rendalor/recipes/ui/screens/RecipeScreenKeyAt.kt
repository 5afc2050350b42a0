package com.rendalor.recipes.ui.screens

// Maps an item index to the key of the item at that index.
internal class RecipeScreenKeyAt(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        // index must be within items, else an IndexOutOfBoundsException is thrown.
        return key(items[index])
    }
}
