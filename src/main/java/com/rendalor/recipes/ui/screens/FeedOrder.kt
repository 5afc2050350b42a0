package com.rendalor.recipes.ui.screens

/**
 * The declared order is Latest first, then Mixed.
 */
enum class FeedOrder { Latest, Mixed }
