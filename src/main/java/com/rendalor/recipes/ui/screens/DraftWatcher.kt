package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.rendalor.recipes.data.VersionIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

/**
 * Autosaves the editor draft 700ms after the last change to the fields, groups
 * or categories. The first emission is taken as the baseline, so opening a
 * recipe without a restored draft and leaving it unchanged writes no draft.
 * Discarded drafts are never re-written.
 */
suspend fun CoroutineScope.watchDrafts(
    cats: SnapshotStateList<String>,
    start: VersionIn,
    groups: SnapshotStateList<GroupState>,
    servings: MutableState<String>,
    steps: MutableState<String>,
    title: MutableState<String>,
    titleAlt: MutableState<String>,
    language: MutableState<String>,
    description: MutableState<String>,
    yieldText: MutableState<String>,
    prep: MutableState<String>,
    cook: MutableState<String>,
    cookMax: MutableState<String>,
    oven: MutableState<String>,
    ovenUnit: MutableState<String>,
    kosher: MutableState<String>,
    fish: MutableState<Boolean>,
    pesach: MutableState<String>,
    notes: MutableState<String>,
    attribution: MutableState<String>,
    cover: MutableState<String>,
    discarded: MutableState<Boolean>,
    local: LocalDraft?,
    ctx: Context,
    id: String,
    baseRevision: Long?,
) {
    // Baseline version from the first emission; later versions are compared against it.
    var first: VersionIn? = null
    // snapshotFlow re-runs this block whenever any state it reads changes, and emits only when the
    // result differs from the last one. cats.toList() takes a copy of the list's current contents.
    snapshotFlow {
        editorScreenBuild(
            start, groups, servings, steps, title, titleAlt,
            language, description, yieldText, prep, cook, cookMax,
            oven, ovenUnit, kosher, fish, pesach, notes, attribution, cover
        ) to cats.toList()
    }.collectLatest { (version, catList) ->
        if (first == null) {
            first = version
            // A revived draft counts as an implicit edit even without further typing
            if (local == null) return@collectLatest
        }
        // A version equal to the baseline is skipped, so edits that are typed and then undone
        // write no draft.
        if (discarded.value || (local == null && version == first)) return@collectLatest
        // collectLatest cancels this wait when a newer version arrives, so only a version left
        // unchanged for 700ms is saved.
        delay(700)
        if (!discarded.value) // discarded mid-debounce must not resurrect the draft
            LocalDrafts.save(ctx, id, LocalDraft(version, catList, baseRevision, System.currentTimeMillis()))
    }
}
