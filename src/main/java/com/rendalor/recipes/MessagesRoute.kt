package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.ConversationsScreen

internal object MessagesRoute {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // Renders the same ConversationsScreen as QuestionsRoute, reading nothing from
        // the entry.
        ConversationsScreen()
    }
}
