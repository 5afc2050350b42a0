package com.rendalor.recipes.ui.screens

/**
 * Every feed entry exposes a String key; this interface is private to this file.
 */
private interface FeedItem {
    val key: String
}
