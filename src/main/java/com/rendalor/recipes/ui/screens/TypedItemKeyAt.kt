package com.rendalor.recipes.ui.screens

/** Key of the entry at an index of [items], as given by [key]. */
class TypedItemKeyAt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any { override fun invoke(i: Int) = key(items[i]) }
