package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Recipe

/** Feed item holding two recipes. */
internal data class RecipePair(val a: Recipe, val b: Recipe, val round: Int) : FeedItem {
    /**
     * The "rp:" prefix keeps pair keys apart from single-recipe keys; a/b order matters.
     */
    override val key: String = "rp:${a.id}:${b.id}#$round"
}
