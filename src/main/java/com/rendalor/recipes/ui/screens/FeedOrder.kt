package com.rendalor.recipes.ui.screens

/**
 * Public, unlike FeedTab; the declared order is Latest first, then Mixed.
 */
enum class FeedOrder { Latest, Mixed }
