package com.rendalor.recipes.ui.screens

/**
 * Gives every item the same null content type.
 */
object NullContentType : (Any?) -> Nothing? { override fun invoke(it: Any?): Nothing? = null }
