/*
 * Supplies one shared function that gives every chat item a null content type.
 */
package com.rendalor.recipes.ui.screens

/** Default content type of a chat item: none. */
class ChatItemDefaultContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? {
        return null
    }

    companion object {
        /**
         * One shared instance is enough because the function holds no state.
         */
        @JvmField
        val INSTANCE = ChatItemDefaultContentType()
    }
}
