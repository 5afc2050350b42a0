/*
 * Pairs a post with a round so repeats get distinct keys.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Post

internal data class PostItem(val post: Post, val round: Int) : FeedItem {
    /**
     * Video post 42, round 3 gives v:42#3.
     */
    override val key: String = (if (post.isVideo) "v:" else "p:") + post.id + "#" + round
}
