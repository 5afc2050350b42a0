/*
 * Turns a per-item key function into a per-index one by first fetching the item at that index.
 */
package com.rendalor.recipes.ui.screens

class ItemsKeyLambda1(
    private val key: Function1<Any?, Any>,
    private val  items__for_key: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(p0: Int): Any {
  // An index outside items__for_key throws from the list lookup.
  return key(items__for_key[p0])
    }
}
