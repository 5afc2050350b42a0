/*
 * Renders one tappable row of a lazy list of questions. It picks the question by index, then reads
 * the users map, the signed-in user and the recipes map from Compose State. Because these values
 * are read during composition, any change to them recomposes the row. The row shows the other
 * participant's avatar and name, an optional recipe title, a last-message preview and an unread
 * dot, with a divider line below it.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Question
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.Avatar
import com.rendalor.recipes.ui.common.Hairline
import com.rendalor.recipes.ui.common.titleFor
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

/** One row of the questions list. */
internal class QuestionsListItem(
    private val items: List<Question>,
    private val nav: NavHostController,
    private val usersState: State<Map<String, User>>,
    private val meState: State<User?>,
    private val palette: Palette,
    private val lang: String,
    private val recipesState: State<Map<String, Recipe>>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val q = items[index]
        val users = usersState.value
        val meId = meState.value?.id
        // Show the other participant of the conversation
        val otherId = if (q.asker_id == meId) q.to_user_id else q.asker_id
        val other = users[otherId]
        // Null when there is no recipe_id, the recipe is not in the map, or its current is null;
        // the title line is then omitted.
        val recipeTitle = q.recipe_id?.let { rid ->
            recipesState.value[rid]?.current?.let { titleFor(it, lang) }
        }
        Row(
            modifier = Modifier.fillMaxWidth().clickable { OpenQuestionAction(nav, q)() }.padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Avatar(other, 42.dp)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text the leftover width, which keeps the unread dot at the
            // row's end.
            Column(Modifier.weight(1f)) {
                // An unknown participant yields an empty name, and Avatar receives null.
                Text(other?.display_name.orEmpty(), style = Type.body, color = palette.ink)
                if (recipeTitle != null) {
                    Text(recipeTitle, style = Type.label, color = palette.accent, maxLines = 1)
                }
                // A question with no messages shows an empty preview.
                Text(
                    q.messages.lastOrNull()?.text.orEmpty(),
                    style = Type.bodySmall, color = palette.inkSoft, maxLines = 1,
                )
            }
            if (q.unread) Box(Modifier.size(8.dp).clip(CircleShape).background(palette.accent))
        }
        Hairline(Modifier.padding(horizontal = 20.dp))
    }
}
