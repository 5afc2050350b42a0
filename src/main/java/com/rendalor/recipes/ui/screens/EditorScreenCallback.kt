package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.VersionIn
import kotlinx.coroutines.CoroutineScope

/**
 * Holds every argument of editorScreenCallback so the call can be passed around as a plain () ->
 * Unit. Many parameters share the type MutableState<*>, so the compiler cannot catch two of them
 * being swapped.
 */
internal class EditorScreenCallback(
    val navController: NavHostController,
    val scope: CoroutineScope,
    val versionIn: VersionIn,
    val cats: SnapshotStateList<String>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>,
    val state7: MutableState<*>,
    val state8: MutableState<*>,
    val state9: MutableState<*>,
    val state10: MutableState<*>,
    val state11: MutableState<*>,
    val state12: MutableState<*>,
    val state13: MutableState<*>,
    val state14: MutableState<*>,
    val state15: MutableState<*>,
    val state16: MutableState<*>,
    val state17: MutableState<*>,
    val state18: MutableState<*>,
    val state19: MutableState<*>,
    val state20: MutableState<*>,
    val state21: MutableState<*>,
    val snackbar: SnackbarHostState,
    val lang: String,
    val state24: MutableState<*>,
    val groups: SnapshotStateList<GroupState>,
    val recipe: Recipe?,
    val id: String,
    val repo: Repo,
    val baseRevision: Long?,
    val ctx: Context,
    val extra: String?,
    val state32: MutableState<*>,
    val state33: MutableState<*>,
) : () -> Unit {
    /**
     * Arguments must stay in exactly the constructor's order, which has to match
     * editorScreenCallback's parameter list.
     */
    override operator fun invoke() = editorScreenCallback(
        navController, scope, versionIn, cats, state4, state5, state6, state7, state8, state9, state10, state11, state12, state13, state14, state15, state16, state17, state18, state19, state20, state21, snackbar, lang, state24, groups, recipe, id, repo, baseRevision, ctx, extra, state32, state33
    )
}
