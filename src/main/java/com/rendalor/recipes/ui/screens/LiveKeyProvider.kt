/*
 * Turns an index into the key of its Live; an out-of-range index throws.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Live

internal class LiveKeyProvider(
    private val key: (Live) -> Any,
    private val items: List<Live>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
