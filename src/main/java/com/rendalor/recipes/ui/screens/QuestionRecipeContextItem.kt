/*
 * Renders a question's recipe context inside a lazy list item: it finds the question's recipe in
 * the shared recipes map, shows its localized title with the referenced step's text, and opens
 * that recipe on click.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

/**
 * Recipe-context link (title · step) for a question, followed by a spacer.
 */
internal class QuestionRecipeContextItem(
    private val qn: com.rendalor.recipes.data.Question,
    private val recipes: androidx.compose.runtime.State<Map<String, com.rendalor.recipes.data.Recipe>>,
    private val lang: String,
    private val nav: NavHostController,
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        // A missing recipe_id, or an id not yet in the map, gives null, so no link is drawn.
        val recipe = qn.recipe_id?.let { recipes.value[it] }
        val title = recipe?.current?.let { v -> com.rendalor.recipes.ui.common.titleFor(v, lang) }
        // A non-null title implies a non-null recipe, which keeps the recipe!! in onClick from
        // failing.
        if (title != null) {
            // Steps are 1-based: step 1 reads steps[0], and an out-of-range step gives null text.
            RecipeContext(
                title = title,
                text = qn.step?.let { st ->
                    recipe?.current?.steps?.getOrNull(st - 1)?.text
                },
                step = qn.step,
                onClick = remember(nav, recipe) {
                    { nav.navigate(com.rendalor.recipes.Routes.recipe(recipe!!.id)) }
                },
            )
        }
        // The spacer is added even when the context is hidden.
        Spacer(Modifier.height(8.dp))
    }
}
