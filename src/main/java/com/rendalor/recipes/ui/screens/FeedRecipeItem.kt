package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Recipe

/** Feed item holding a single recipe. */
internal data class FeedRecipeItem(val recipe: Recipe, val round: Int) : FeedItem {
    /**
     * Round in the key lets one recipe recur across rounds, e.g. "r:7#2".
     */
    override val key: String = "r:${recipe.id}#$round"
}
