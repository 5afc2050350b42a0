/*
 * Binds the user, scope, repo, id, snackbar host and text into a function that takes no arguments,
 * so the sheet's action can later run onCallAction with exactly those values.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.material3.SnackbarHostState
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.User
import kotlinx.coroutines.CoroutineScope

/** Action of the live call sheet, run with the values captured when the sheet was composed. */
class CallSheetAction(
    val user: User,
    val scope: CoroutineScope,
    val repo: Repo,
    val id: String,
    val snackbarHostState: SnackbarHostState,
    val text: String,
) : () -> Any? {

    override fun invoke(): Any? {
        // Whatever onCallAction returns is passed back as is.
        return LiveCallSheetContent.onCallAction(user, scope, repo, id, snackbarHostState, text)
    }
}
