package com.rendalor.recipes.ui.screens

// Maps a list index to the content type of the item at that index.
@Suppress("FunctionName")
fun StoriesRowContentTypeAt(contentType: (Any?) -> Any?, items: List<*>): (Int) -> Any? =
    { index -> contentType(items[index]) }
