/*
 * Packages navigation to one question's screen as a reusable no-argument callback.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Question

internal class OpenQuestionAction(
    private val nav: NavHostController,
    private val qn: Question,
) : () -> Unit {
    /**
     * Each call pushes the route for this question's id.
     */
    override fun invoke() { nav.navigate(Routes.question(qn.id)) }
}
