/*
 * Wraps the editor's save action as a parameterless function object. The class captures every
 * field state, the navigation controller, the repository and the draft context, and calling it
 * forwards all of them to saveEditor. The states are held untyped and cast back to String or
 * Boolean states only at call time, so one instance can be passed to anything that expects () ->
 * Unit.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.VersionIn
import kotlinx.coroutines.CoroutineScope

/**
 * Callers must pass states whose values really have the types that invoke casts to: fish, busy,
 * discarded and conflict hold Boolean, and the other field states hold String. Because of erasure
 * the casts are unchecked, so a wrong type does not fail here. It fails as a ClassCastException
 * wherever saveEditor or its callees read the value. A null sourceKind is sent as "manual".
 */
internal class EditorScreenCallback(
    val navController: NavHostController,
    val scope: CoroutineScope,
    val versionIn: VersionIn,
    val cats: SnapshotStateList<String>,
    val servings: MutableState<*>,
    val steps: MutableState<*>,
    val title: MutableState<*>,
    val titleAlt: MutableState<*>,
    val language: MutableState<*>,
    val description: MutableState<*>,
    val yieldText: MutableState<*>,
    val prep: MutableState<*>,
    val cook: MutableState<*>,
    val cookMax: MutableState<*>,
    val oven: MutableState<*>,
    val ovenUnit: MutableState<*>,
    val kosher: MutableState<*>,
    val fish: MutableState<*>,
    val pesach: MutableState<*>,
    val notes: MutableState<*>,
    val attribution: MutableState<*>,
    val cover: MutableState<*>,
    val snackbar: SnackbarHostState,
    val lang: String,
    val busy: MutableState<*>,
    val groups: SnapshotStateList<GroupState>,
    val recipe: Recipe?,
    val id: String,
    val repo: Repo,
    val baseRevision: Long?,
    val ctx: Context,
    val sourceKind: String?,
    val discarded: MutableState<*>,
    val conflict: MutableState<*>,
) : () -> Unit {
    /**
     * The states stand in saveEditor's order, from servings to cover, then busy, discarded and
     * conflict; on success the editor is popped before the saved recipe opens.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke() = saveEditor(
        scope, versionIn, groups, servings as MutableState<String>, steps as MutableState<String>, title as MutableState<String>, titleAlt as MutableState<String>, language as MutableState<String>, description as MutableState<String>, yieldText as MutableState<String>, prep as MutableState<String>, cook as MutableState<String>, cookMax as MutableState<String>, oven as MutableState<String>, ovenUnit as MutableState<String>, kosher as MutableState<String>, fish as MutableState<Boolean>, pesach as MutableState<String>, notes as MutableState<String>, attribution as MutableState<String>, cover as MutableState<String>, snackbar, lang, busy as MutableState<Boolean>, cats, recipe, sourceKind ?: "manual", repo, baseRevision, ctx, id, discarded as MutableState<Boolean>, conflict as MutableState<Boolean>,
        onSaved = { rid -> navController.popBackStack(); navController.navigate(Routes.recipe(rid)) }
    )
}
