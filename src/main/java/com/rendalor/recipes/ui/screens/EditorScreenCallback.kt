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
     * The states stand in saveEditor's order, from servings to cover, then busy, discarded and
     * conflict; on success the editor is popped before the saved recipe opens.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke() = saveEditor(
        scope, versionIn, groups, state4 as MutableState<String>, state5 as MutableState<String>, state6 as MutableState<String>, state7 as MutableState<String>, state8 as MutableState<String>, state9 as MutableState<String>, state10 as MutableState<String>, state11 as MutableState<String>, state12 as MutableState<String>, state13 as MutableState<String>, state14 as MutableState<String>, state15 as MutableState<String>, state16 as MutableState<String>, state17 as MutableState<Boolean>, state18 as MutableState<String>, state19 as MutableState<String>, state20 as MutableState<String>, state21 as MutableState<String>, snackbar, lang, state24 as MutableState<Boolean>, cats, recipe, extra ?: "manual", repo, baseRevision, ctx, id, state32 as MutableState<Boolean>, state33 as MutableState<Boolean>,
        onSaved = { rid -> navController.popBackStack(); navController.navigate(Routes.recipe(rid)) }
    )
}
