/*
 * Renders the empty-feed placeholder as a lazy-list item and picks its text from the tab held in
 * shared state. tab.value is read inside the composable, so when the tab changes, it recomposes
 * with the other variant.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.ui.common.EmptyState
import com.rendalor.recipes.ui.common.t

// Placeholder for an empty feed; on the kitchen tab it also offers a way to share.
internal class FeedEmptyItem(private val nav: NavHostController, private val tab: MutableState<FeedTab>) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // Only the Kitchen tab gets an action. Every other tab shows a placeholder with just a
        // title.
        if (tab.value == FeedTab.Kitchen) {
            // The action navigates to the compose route, passing "kitchen" as its argument.
            EmptyState(
                title = t("עוד לא שיתפו מהמטבח", "Nothing from the kitchen yet"),
                body = t("תמונה או סרטון של מה שהכנת, עם המתכון", "A photo or a video of what you made, with its recipe"),
                actionLabel = t("לשתף", "Share"),
                onAction = { nav.navigate(Routes.compose("kitchen")) },
            )
        } else {
            EmptyState(
                title = t("אין מתכונים עדיין", "No recipes yet"),
            )
        }
    }
}
