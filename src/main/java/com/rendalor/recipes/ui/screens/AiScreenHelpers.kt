/*
 * Reads and writes the remembered Compose state values for the smart plan, photo, chef, pantry,
 * dish and import screens through one-line accessors, so screens can pass a state holder around
 * and touch its value in one place. Writing through a setter changes snapshot state, so
 * composables that read that value recompose. The chef chat list enters through the public
 * forwarder, which hands its loosely typed arguments to a private builder that casts them to
 * concrete types and adds the message rows, status line and suggestions to the lazy list. The last
 * three composables pass their arguments straight to the screen, row and photo composables.
 */
package com.rendalor.recipes.ui.screens

import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.PantryItem
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.ui.common.StatusLine
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject

// Small getters and setters for the screens' remembered state, plus wrappers that
// re-run the chef, match and photo composables.

internal fun smartPlanText1(state: MutableState<String>) = state.value
/**
 * These text getters do the same thing and differ only by name, so which value they return depends
 * only on the state the caller passes in.
 */
internal fun smartPlanText2(state: MutableState<String>) = state.value
internal fun smartPlanText3(state: MutableState<String>) = state.value
internal fun smartPlanDate(state: MutableState<LocalDate>) = state.value
internal fun smartPlanFlag1(state: MutableState<Boolean>) = state.value
/**
 * Assigning the value is a snapshot write; composables that read this flag recompose with the new
 * value.
 */
internal fun setSmartPlanFlag1(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun smartPlanResult(state: MutableState<JsonObject?>) = state.value
internal fun smartPlanList(state: MutableState<List<String>>) = state.value
internal fun smartPlanText4(state: MutableState<String>) = state.value
internal fun smartPlanFlag2(state: MutableState<Boolean>) = state.value
internal fun setSmartPlanFlag2(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Passing null clears the stored photo.
 */
private fun setPhotoUri(state: MutableState<Uri?>, uri: Uri?) { state.value = uri }

private fun chefRecipes(state: State<Map<String, Recipe>>) = state.value
private fun setChefText1(state: MutableState<String>, value: String) { state.value = value }
private fun setChefText2(state: MutableState<String>, value: String) { state.value = value }

/**
 * These take read-only State, so the recipe map and pantry list can be read here but not replaced.
 */
internal fun pantryRecipes(state: State<Map<String, Recipe>>) = state.value
internal fun pantryItems(state: State<List<PantryItem>>) = state.value
internal fun setPantryText1(state: MutableState<String>, value: String) { state.value = value }
internal fun setPantryText2(state: MutableState<String>, value: String) { state.value = value }
private fun setPantryResult(state: MutableState<JsonObject?>, value: JsonObject?) { state.value = value }
/**
 * The whole list is replaced in one assignment, and readers see the new list reference.
 */
internal fun setPantryVersions(state: MutableState<List<VersionIn>>, value: List<VersionIn>) { state.value = value }
internal fun setPantryText3(state: MutableState<String>, value: String) { state.value = value }
internal fun setPantryText4(state: MutableState<String>, value: String) { state.value = value }

private fun dishRecipes(state: State<Map<String, Recipe>>) = state.value
private fun setDishText1(state: MutableState<String>, value: String) { state.value = value }
/**
 * A null value clears the shown result.
 */
internal fun setDishResult(state: MutableState<JsonObject?>, value: JsonObject?) { state.value = value }
internal fun setDishText2(state: MutableState<String>, value: String) { state.value = value }

private fun importText(state: State<String>) = state.value
private fun setImportText1(state: MutableState<String>, value: String) { state.value = value }
private fun setImportText2(state: MutableState<String>, value: String) { state.value = value }
internal fun setImportText3(state: MutableState<String>, value: String) { state.value = value }
private fun setImportUri(state: MutableState<Uri?>, uri: Uri?) { state.value = uri }

internal fun smartPlanRecipes(state: State<Map<String, Recipe>>) = state.value
internal fun setSmartPlanText1(state: MutableState<String>, value: String) { state.value = value }
internal fun setSmartPlanText2(state: MutableState<String>, value: String) { state.value = value }
internal fun setSmartPlanText3(state: MutableState<String>, value: String) { state.value = value }
/**
 * The date is stored as given; LocalDate is immutable, so later changes can only happen by setting
 * a new date.
 */
internal fun setSmartPlanDate(state: MutableState<LocalDate>, date: LocalDate) { state.value = date }
internal fun setSmartPlanResult(state: MutableState<JsonObject?>, value: JsonObject?) { state.value = value }
internal fun setSmartPlanList(state: MutableState<List<String>>, value: List<String>) { state.value = value }
internal fun setSmartPlanText4(state: MutableState<String>, value: String) { state.value = value }

// Forwards to the chef screen's list content.
fun chefListContent(
    messages: SnapshotStateList<*>, palette: Palette, suggestions: List<*>, scope: CoroutineScope, repo: Repo,
    recipeId: String, lang: String, listState: LazyListState, busy: MutableState<*>, text: MutableState<*>,
    thread: MutableState<*>, nav: NavHostController, listScope: LazyListScope
): Unit = chefChatItems(
    messages, palette, suggestions, scope, repo, recipeId, lang, listState, busy, text, thread, nav, listScope
)

// The chef chat list's content: a row for each message, the thinking line while busy, and the
// suggestions while the chat is empty.
@Suppress("UNCHECKED_CAST")
private fun chefChatItems(
    messages: SnapshotStateList<*>, palette: Palette, suggestions: List<*>, scope: CoroutineScope, repo: Repo,
    recipeId: String, lang: String, listState: LazyListState, busy: MutableState<*>, text: MutableState<*>,
    thread: MutableState<*>, nav: NavHostController, listScope: LazyListScope
) = with(listScope) {
    // The casts are unchecked because of generic erasure, so a list with other element types gets
    // past this line and fails only when an element is used as ChatMsg; callers must pass a list
    // of ChatMsg.
    val msgs = messages as SnapshotStateList<ChatMsg>
    // One message item is built for each list build and shared by every row, and the thread state
    // is cast to String here.
    val chefItem = ChefMessageItem(msgs, palette, scope, repo, nav, lang, thread as MutableState<String>, msgs)
    // Adds one lazy row per message index, and the row gets its item scope and its index.
    items(msgs.size) { i -> chefItem(this, i) }
    // The check compares against true, so a null or non-Boolean busy value counts as not busy;
    // when busy, the status line comes after the last message.
    if (busy.value == true) item { StatusLine(t("חושב על המתכון שלך…", "Thinking about your recipe…")) }
    // Suggestions appear only while the chat has no messages; with zero messages and busy true the
    // list shows the status line, then the suggestions.
    if (msgs.isEmpty()) item {
        // The busy and text states are cast to Boolean and String here, so they must hold those
        // types.
        SuggestionsItemContent(palette, suggestions as List<String>, scope, repo, recipeId, lang, listState, msgs,
            busy as MutableState<Boolean>, text as MutableState<String>, thread)
    }
}

/**
 * Passes the key through unchanged.
 */
@Composable private fun chefScreen(activeAiKey: String) = ChefScreen(activeAiKey)

/**
 * Passes the match and both texts through unchanged, and the click callback as well.
 */
@Composable private fun matchRow(match: JsonObject, text1: String, text2: String, onClick: () -> Unit) =
    MatchRow(match, text1, text2, onClick)

/**
 * Passes through the same mutable list, so changes the photo inputs make to it are visible to the
 * caller.
 */
@Composable private fun photoInputs(urls: MutableList<Uri>, max: Int) = PhotoInputs(urls, max)
