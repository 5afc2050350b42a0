/*
 * Renders a text action that clears Graph.pendingDraft and then navigates to the editor route
 * built for the id "new".
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.ui.common.TextAction
import com.rendalor.recipes.ui.common.t

// Opens a fresh editor after clearing any pending draft.
class NewRecipeAction(private val nav: NavHostController) {
    @Composable
    fun Content() {
        // Clearing happens before navigate in the same click, so the cleared draft is already in
        // place when the edit route opens.
        TextAction(t("+ חדש", "+ New"), onClick = { Graph.pendingDraft = null; nav.navigate(Routes.edit("new")) })
    }
}
