/*
 * Renders one chat row, picked by index from a list of question–message pairs, for use inside a
 * lazy list. Recipes, posts, users and the current user are read from Compose State. A row may
 * start with a recipe header, then shows either a recommendation bubble or a plain bubble, and
 * tapping a recipe navigates to its route.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.Question
import com.rendalor.recipes.data.QuestionMessage
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.User

class ChatMessageItem(
    val msgs: List<Pair<Question, QuestionMessage>>,
    val recipes: State<Map<String, Recipe>>,
    val me: State<User?>,
    val nav: NavHostController,
    val posts: State<List<Post>>,
    val users: State<Map<String, User>>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        val (q, m) = msgs[i]
        // The recipe header is only shown when the recipe differs from the previous message's one
        val prevRecId = msgs.getOrNull(i - 1)?.first?.recipe_id
        val r = q.recipe_id?.let { recipes.value[it] }
        val actorIsMe = m.author_id == me.value?.id
        Column(Modifier.fillMaxWidth()) {
            // Recommend rows never get a header, but their question's recipe still counts as the
            // previous one: recipe ids A, A, B give headers on rows 0 and 2 only.
            if (m.kind != "recommend" && r != null && (i == 0 || prevRecId != q.recipe_id)) {
                ChatRecipeHeader(r, q.step, posts.value) {
                    nav.navigate(Routes.recipe(r.id))
                }
                Spacer(Modifier.height(4.dp))
            }
            // A recommend message whose recipe is missing from the recipes map falls through to a
            // plain bubble.
            if (m.kind == "recommend" && r != null) {
                // An author missing from the users map gets an empty name.
                val name = users.value[m.author_id]?.display_name ?: ""
                RecommendBubble(r, m, actorIsMe, name, posts.value) {
                    nav.navigate(Routes.recipe(r.id))
                }
            } else {
                Bubble(m, actorIsMe)
            }
        }
    }
}
