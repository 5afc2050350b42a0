package com.rendalor.recipes.ui.screens

class SettingsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * The item is read at call time, so later changes to items show up here.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
