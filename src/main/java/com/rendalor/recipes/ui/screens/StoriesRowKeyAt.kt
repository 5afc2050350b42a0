package com.rendalor.recipes.ui.screens

// Maps a list index to the key of the item at that index.
@Suppress("FunctionName")
fun StoriesRowKeyAt(key: (Any?) -> Any?, items: List<*>): (Int) -> Any? = { index -> key(items[index]) }
