/*
 * A click action that passes an AI idea to the editor. It stores the idea in Graph, along with a
 * localized warning to check amounts and times and the source kind ai_draft. All three fields are
 * set before it navigates to the edit route for "new".
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController

import com.rendalor.recipes.Graph
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.VersionIn
import com.rendalor.recipes.ui.common.tr

internal class UseIdeaAction(private val idea: VersionIn, private val lang: String, private val nav: NavHostController) : () -> Unit { override fun invoke() {
    Graph.pendingDraft = idea
    Graph.pendingUncertain = listOf(tr(lang, "רעיון של AI. כדאי לבדוק כמויות וזמנים.", "AI idea. Check amounts and times."))
    Graph.pendingSourceKind = "ai_draft"
    nav.navigate(Routes.edit("new"))
} }
