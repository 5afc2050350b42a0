/*
 * Builds a click handler that, when invoked, navigates to the stories route for uid.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes

@Suppress("FunctionName")
internal fun StoryNavigation(nav: NavHostController, uid: String): () -> Unit {
    return { nav.navigate(Routes.stories(uid)) }
}
