/*
 * Wraps question submission as a no-argument function value, so it can be handed to a button as
 * its click callback.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/** Click handler that submits the question through [submitQuestion]. */
class SubmitQuestionClick(private val scope: CoroutineScope, private val text: MutableState<String>,
    private val error: MutableState<String?>, private val toUserId: String, private val recipeId: String?,
    private val step: Int?, private val busy: MutableState<Boolean>, private val nav: NavHostController,
    private val lang: String) : () -> Unit {
    override fun invoke() {
        // The state holders are passed as objects rather than as their current values, so any
        // writes submitQuestion makes reach the screen.
        submitQuestion(scope, text, error, toUserId, recipeId, step, busy, nav, lang)
    }
}
