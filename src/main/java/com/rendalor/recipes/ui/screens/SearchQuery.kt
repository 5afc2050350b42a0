package com.rendalor.recipes.ui.screens

/** A bundle of search filters; a null filter matches anything. */
data class SearchQuery(
    val text: String = "",
    val kosher: String? = null,
    /** Time ceiling in minutes, or null. */
    val maxMinutes: Int? = null,
    val author: String? = null,
    val category: String? = null,
    /** Pesach filter, off by default. */
    val pesach: Boolean = false,
    val fish: Boolean? = null,
    val lovedBy: String? = null
)
