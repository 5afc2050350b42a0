package com.rendalor.recipes.ui.screens

/** Default content type for indexed lazy items: always null. */
private class LineIndexedNoContentType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reads items first so an out-of-range index still throws.
        items[index]
        return null
    }
}
