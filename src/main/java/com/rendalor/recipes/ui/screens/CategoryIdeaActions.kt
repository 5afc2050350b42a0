package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.rendalor.recipes.Graph
import com.rendalor.recipes.data.CategoryNote
import com.rendalor.recipes.data.json
import com.rendalor.recipes.uiPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Stores a category idea in the local cache and queues its update for the server. */
internal fun saveIdea(scope: CoroutineScope, note: CategoryNote, body: String) {
    scope.launch {
        Graph.repo.putLocal("category_note", note.id, json.encodeToJsonElement(CategoryNote.serializer(), note))
    }
    // Called outside the coroutine, so the server update may be queued before the local write has
    // run.
    Graph.repo.enqueue("PATCH", "/category-notes/${note.id}", body, "idea")
}

/** Removes a category idea from the local cache and queues its deletion on the server. */
internal fun deleteIdea(scope: CoroutineScope, note: CategoryNote) {
    scope.launch {
        Graph.repo.deleteLocal("category_note", note.id)
    }
    Graph.repo.enqueue("DELETE", "/category-notes/${note.id}", null, "idea")
}

/** Flips the idea-sharing switch and remembers it in the UI preferences. */
internal fun toggleIdeasShare(context: Context, shareState: MutableState<Boolean>) {
    var share by shareState
    share = !share
    // apply() persists asynchronously; the state changes immediately.
    uiPrefs(context).edit().putBoolean("ideas_share", share).apply()
}

/** Posts the typed idea, if it is not blank, and clears the input field. */
internal fun submitIdea(
    scope: CoroutineScope,
    draftState: MutableState<String>,
    categoryId: String,
    shareState: MutableState<Boolean>
) {
    var draft by draftState
    val text = draft.trim()
    // Whitespace-only input leaves the draft untouched and posts nothing.
    if (text.isEmpty()) return
    // Cleared before the launch, so a repeated submit sees an empty draft and returns instead of
    // posting the same idea twice.
    draft = ""
    scope.launch {
        Graph.repo.addCategoryNote(categoryId, text, shareState.value)
    }
}
