package com.rendalor.recipes.ui.screens

/**
 * Translated view of a recipe's own content: the title, the grouped
 * bullets, the method steps and the notes.
 */
data class Translation(
    val title: String,
    /** (group header, bullets) pairs. */
    val groups: List<Pair<String, List<String>>>,
    /** Method steps. */
    val steps: List<String>,
    val notes: List<String>,
    /** Bullet lines marked for special rendering; empty by default. */
    val keptLines: Set<String> = emptySet(),
    /** Indices into [steps] that are flagged; empty by default. */
    val flaggedSteps: Set<Int> = emptySet()
)
