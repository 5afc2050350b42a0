package com.rendalor.recipes.ui.screens

/**
 * The declared order is Kitchen first, then Recipes.
 */
internal enum class FeedTab { Kitchen, Recipes }
