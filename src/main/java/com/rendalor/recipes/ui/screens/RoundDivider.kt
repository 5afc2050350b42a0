package com.rendalor.recipes.ui.screens

/** Feed item separating rounds. */
internal data class RoundDivider(val round: Int) : FeedItem {
    /**
     * Unique if each round has only one divider, e.g. "round#3".
     */
    override val key: String = "round#$round"
}
