package com.rendalor.recipes.ui.screens

// Default content type of a list item: none
object ConversationsNoContentType : (Any?) -> Any? {

    /**
     * Every item gets the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
