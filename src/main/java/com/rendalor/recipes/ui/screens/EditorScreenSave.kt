/*
 * Provides the editor's ordinary Save button: a click passes the whole form, held in Compose state
 * objects, and the recipe context to saveEditor. Once saveEditor reports success, the editor is
 * dropped from the back stack and the saved recipe is shown. Unlike the conflict actions, it
 * leaves the conflict flag untouched and does not set forcePush.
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
 * "Save" text action; on success opens the saved recipe.
 */
class EditorScreenSave(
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
    private val conflict: MutableState<Boolean>,
) {
    /**
     * Only the plain constructor values key the remember; a recomposition with the same values
     * reuses the lambda, and because it captures state holders rather than their contents, the
     * current field text is what gets saved.
     */
    @Composable
    operator fun invoke() = TextAction(
        t("שמירה", "Save"),
        onClick = remember(start, scope, snackbar, lang, existing, sourceKind, repo, baseRevision, ctx, id, nav) {
            {
                // forcePush is omitted, so saveEditor's default applies; conflict is passed in
                // alongside the form and is the same kind of holder the conflict actions clear.
                // onSaved pops first so that going back from the recipe does not reopen this
                // editor.
                saveEditor(scope, start, groups, servings, steps, title, titleAlt, language, description, yieldText, prep, cook, cookMax, oven, ovenUnit, kosher, fish, pesach, notes, attribution, cover, snackbar, lang, busy, cats, existing, sourceKind, repo, baseRevision, ctx, id, discarded, conflict, onSaved = { rid -> nav.popBackStack(); nav.navigate(Routes.recipe(rid)) })
            }
        }
    )
}
