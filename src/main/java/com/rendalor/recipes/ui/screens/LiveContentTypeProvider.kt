/*
 * Turns an index into the content type of its Live, which may be null; bad indexes throw.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Live

internal class LiveContentTypeProvider(
    private val contentType: (Live) -> Any?,
    private val items: List<Live>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
