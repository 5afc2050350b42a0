package com.rendalor.recipes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rendalor.recipes.ui.screens.ConversationsScreen

internal object MainActivityNavLambda19 {
    @Composable fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // Renders the same ConversationsScreen as MainActivityNavLambda18, reading nothing from
        // the entry.
        ConversationsScreen()
    }
}
