/*
 * Resolves an edit conflict in favour of the local form: a click dismisses the conflict prompt and
 * passes every editor field to saveEditor with forcePush enabled. The form fields arrive as
 * Compose state holders owned by the editor. On success the editor entry is popped and the saved
 * recipe's view route is opened.
 */
package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t
import kotlinx.coroutines.CoroutineScope

/**
 * Conflict text action: closes the conflict and saves the local edits with forcePush set.
 */
class ConflictSaveMineAction(
    private val start: VersionIn,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val lang: String,
    private val existing: Recipe?,
    private val sourceKind: String,
    private val repo: Repo,
    private val baseRevision: Long?,
    private val ctx: Context,
    private val id: String,
    private val nav: NavHostController,
    private val conflict: MutableState<Boolean>,
    private val groups: SnapshotStateList<GroupState>,
    private val servings: MutableState<String>,
    private val steps: MutableState<String>,
    private val title: MutableState<String>,
    private val titleAlt: MutableState<String>,
    private val language: MutableState<String>,
    private val description: MutableState<String>,
    private val yieldText: MutableState<String>,
    private val prep: MutableState<String>,
    private val cook: MutableState<String>,
    private val cookMax: MutableState<String>,
    private val oven: MutableState<String>,
    private val ovenUnit: MutableState<String>,
    private val kosher: MutableState<String>,
    private val fish: MutableState<Boolean>,
    private val pesach: MutableState<String>,
    private val notes: MutableState<String>,
    private val attribution: MutableState<String>,
    private val cover: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val cats: SnapshotStateList<String>,
    private val discarded: MutableState<Boolean>,
) {
    // The state holders are not remember keys; the lambda captures the holder objects rather than
    // their values, so edits made after composition still reach saveEditor at click time.
    @Composable
    operator fun invoke() = TextAction(
        t("לשמור את שלי", "Save mine"),
        onClick = remember(start, scope, snackbar, lang, existing, sourceKind, repo, baseRevision, ctx, id, nav) {
            {
                // Cleared before the save starts, so the prompt closes at once; the same holder is
                // still passed on to saveEditor.
                conflict.value = false
                // forcePush = true is the only difference from the plain Save action's call; rid
                // is the id handed back on success, used to build the recipe route after the
                // editor is popped off the back stack.
                saveEditor(scope, start, groups, servings, steps, title, titleAlt, language, description, yieldText, prep, cook, cookMax, oven, ovenUnit, kosher, fish, pesach, notes, attribution, cover, snackbar, lang, busy, cats, existing, sourceKind, repo, baseRevision, ctx, id, discarded, conflict, forcePush = true, onSaved = { rid -> nav.popBackStack(); nav.navigate(Routes.recipe(rid)) })
            }
        }
    )
}
