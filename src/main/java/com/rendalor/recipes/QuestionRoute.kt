/*
 * Passes the entry's id argument to QuestionRedirect, and a missing arguments bundle or id throws
 * instead of passing null.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.QuestionRedirect

internal object QuestionRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        QuestionRedirect(e.arguments!!.getString("id")!!)
    }
}
