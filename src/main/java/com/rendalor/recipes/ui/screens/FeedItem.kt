package com.rendalor.recipes.ui.screens

/**
 * Every feed entry exposes a String key.
 */
internal interface FeedItem {
    val key: String
}
