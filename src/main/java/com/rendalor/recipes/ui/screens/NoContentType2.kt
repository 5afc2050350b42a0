/*
 * A stateless singleton, so one shared instance serves every caller needing no content type.
 */
package com.rendalor.recipes.ui.screens

/** Content type function that gives no content type to any item. */
internal object NoContentType2 : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
