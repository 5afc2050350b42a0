package com.rendalor.recipes.ui.screens

/**
 * Gives every item the same null content type.
 */
object NullContentType2 : (Any?) -> Nothing? { override fun invoke(it: Any?): Nothing? = null }
