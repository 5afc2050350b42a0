package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Recipe

/** A feed entry wrapping a recipe, keyed by its id. */
internal data class MemoryItem(val recipe: Recipe) : FeedItem {
    /**
     * Two entries for the same recipe get equal keys; id 7 gives "mem:7".
     */
    override val key = "mem:${recipe.id}"
}
