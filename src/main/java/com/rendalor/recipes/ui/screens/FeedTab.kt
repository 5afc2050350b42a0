package com.rendalor.recipes.ui.screens

/**
 * Private to this file; the declared order is Kitchen first, then Recipes.
 */
private enum class FeedTab { Kitchen, Recipes }
