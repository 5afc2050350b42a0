/*
 * Stores the post id of the held item in the shared commentsFor state; the item must be a
 * PostItem.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState

internal class FeedCommentsOpener(private val item: FeedItem, private val commentsFor: MutableState<String?>) : Function0<Unit> {
    override fun invoke() {
        commentsFor.value = (item as PostItem).post.id
    }
}
