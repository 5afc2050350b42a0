/*
 * Helpers for the meal edit form that work directly on its Compose state holders. Uploads launch
 * one coroutine per picked photo and keep a count of those still pending. The date picker writes
 * an ISO date string back into its field. Tags are trimmed and added only once. saveMeal sets the
 * saving flag, builds a JSON string from the form, and hands both to a saveMeal overload launched
 * in the caller's scope.
 */
package com.rendalor.recipes.ui.screens

import android.app.DatePickerDialog
import android.net.Uri
import android.widget.DatePicker
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Meal
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.media.Media
import com.rendalor.recipes.ui.common.errorText
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * Each helper only reads or writes the value of the state holder it is given.
 */
fun readTitle(state: androidx.compose.runtime.MutableState<String>) = state.value
private fun readEatenOn(state: androidx.compose.runtime.MutableState<String>) = state.value
private fun readNote(state: androidx.compose.runtime.MutableState<String>) = state.value
private fun readNewTag(state: androidx.compose.runtime.MutableState<String>) = state.value
private fun readUploading(state: androidx.compose.runtime.MutableState<Int>) = state.value
private fun setUploading(state: androidx.compose.runtime.MutableState<Int>, value: Int) { state.value = value }
private fun readFlag(state: androidx.compose.runtime.MutableState<Boolean>) = state.value
private fun setFlag(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readSaving(state: androidx.compose.runtime.MutableState<Boolean>) = state.value
fun setSaving(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setEatenOn(state: androidx.compose.runtime.MutableState<String>, value: String) { state.value = value }
private fun setNewTag(state: androidx.compose.runtime.MutableState<String>, value: String) { state.value = value }

internal fun uploadMedia(
    scope: kotlinx.coroutines.CoroutineScope,
    uploadingState: androidx.compose.runtime.MutableState<Int>,
    context: android.content.Context,
    mediaIds: SnapshotStateList<String>,
    snackbarState: androidx.compose.material3.SnackbarHostState,
    lang: String,
    uris: List<Uri>,
) {
    // An empty list, such as from a cancelled pick, launches nothing and leaves the counter
    // unchanged.
    uris.forEach { uri ->
        setUploading(uploadingState, readUploading(uploadingState) + 1)
        scope.launch {
            // A failed upload only shows a snackbar. Either way the counter still goes down
            // afterwards.
            runCatching { Media.upload(context, uri) }
                .onSuccess { mediaIds.add(it) }
                .onFailure { snackbarState.showSnackbar(errorText(it, lang)) }
            // runCatching catches the upload error, so this decrement runs after both success and
            // failure and the count returns to zero.
            setUploading(uploadingState, readUploading(uploadingState) - 1)
        }
    }
}

@Suppress("UNUSED_PARAMETER")
internal fun RowScope.openDatePicker(
    date: LocalDate,
    context: android.content.Context,
    state: androidx.compose.runtime.MutableState<String>,
) {
    // The dialog opens on the date already in the field. If that text does not parse, for example
    // when it is blank, it opens on the given date instead.
    val seed = runCatching { LocalDate.parse(readEatenOn(state)) }.getOrDefault(date)
    // Android's dialog numbers months from zero, so March is passed as 2 and returned as 2, which
    // the callback turns back into 3.
    DatePickerDialog(
        context,
        { _: DatePicker, y: Int, m: Int, d: Int ->
            setEatenOn(state, LocalDate.of(y, m + 1, d).toString())
        },
        seed.year,
        seed.monthValue - 1,
        seed.dayOfMonth,
    ).show()
}

internal fun addTag(list: SnapshotStateList<String>, state: androidx.compose.runtime.MutableState<String>) {
    val tag = readNewTag(state).trim()
    // Blank and duplicate tags are dropped. The input is cleared in every case.
    if (tag.isNotEmpty() && tag !in list) list.add(tag)
    // Clearing the input here also covers rejected input.
    setNewTag(state, "")
}

internal fun saveMeal(
    scope: kotlinx.coroutines.CoroutineScope,
    mediaIds: SnapshotStateList<String>,
    recipeIds: SnapshotStateList<String>,
    dishes: SnapshotStateList<String>,
    savingState: androidx.compose.runtime.MutableState<Boolean>,
    titleState: androidx.compose.runtime.MutableState<String>,
    eatenOnState: androidx.compose.runtime.MutableState<String>,
    noteState: androidx.compose.runtime.MutableState<String>,
    meal: Meal?,
    nav: NavHostController,
    snackbarState: androidx.compose.material3.SnackbarHostState,
    lang: String,
) {
    // The flag is set before the coroutine launches. The state holder is passed on to the
    // overload.
    setSaving(savingState, true)
    val title = Repo.q(readTitle(titleState).trim())
    val eatenOn = readEatenOn(eatenOnState)
    // A note that is blank after trimming is passed on as null.
    val note = readNote(noteState).trim().ifBlank { null }
    // The JSON is built by hand. Media and recipe ids go between literal quotes, while the title,
    // note and dishes go through Repo.q. Media ids [a, b] give "media_ids":["a","b"], and an empty
    // list gives [].
    val json = "{\"title\":$title,\"eaten_on\":\"$eatenOn\",\"note\":${Repo.q(note)}," +
        "\"media_ids\":[${mediaIds.joinToString(",") { "\"$it\"" }}]," +
        "\"recipe_ids\":[${recipeIds.joinToString(",") { "\"$it\"" }}]," +
        "\"dishes\":[${dishes.joinToString(",") { Repo.q(it) }}]}"
    // Only the JSON string goes to the overload, so later edits to the lists do not change what is
    // saved.
    scope.launch { saveMeal(meal, json, nav, snackbarState, lang, savingState) }
}
