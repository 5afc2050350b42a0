/*
 * Content-type lookup that returns null for every item, with INSTANCE as one shared copy.
 */
package com.rendalor.recipes.ui.screens

class DefaultContentType : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        return null
    }

    companion object {
        val INSTANCE: DefaultContentType = DefaultContentType()
    }
}
