package com.rendalor.recipes.ui.screens

// Maps an item index to the content type of the item at that index.
internal class RecipeScreenContentTypeAt(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        // Items returning equal content types can reuse each other's compositions.
        return contentType(items[index])
    }
}
