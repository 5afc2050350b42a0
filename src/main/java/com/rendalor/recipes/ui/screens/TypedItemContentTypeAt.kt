package com.rendalor.recipes.ui.screens

/** Content type of the entry at an index of [items], as given by [contentType]. */
class TypedItemContentTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? { override fun invoke(i: Int) = contentType(items[i]) }
