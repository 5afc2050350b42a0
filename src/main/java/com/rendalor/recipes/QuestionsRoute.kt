/*
 * Shows ConversationsScreen, the same screen MessagesRoute renders, without reading the scope or
 * any argument from the entry.
 */
package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.ConversationsScreen

internal object QuestionsRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        ConversationsScreen()
    }
}
