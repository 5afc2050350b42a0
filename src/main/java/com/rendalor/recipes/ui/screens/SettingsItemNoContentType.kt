package com.rendalor.recipes.ui.screens

/**
 * Lazy-list `key`/`contentType` factories for the settings list. [SettingsItemNoContentType]
 * gives every item a null content type; [SettingsItemKey] / [SettingsItemContentType]
 * apply the given lambda to the item at the requested index.
 */
object SettingsItemNoContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all rows in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
