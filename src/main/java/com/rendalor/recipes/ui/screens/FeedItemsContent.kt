/*
 * Renders one row of a lazy feed by index, picking its layout from the kind of FeedItem at that
 * position. FeedItemsContent holds the item list plus shared states, and invoke is called from a
 * LazyItemScope item lambda with the row index. Because invoke reads each state's value during
 * composition, a row recomposes when users, recipes, posts, the active video, the mute flag or the
 * order change.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

internal class FeedItemsContent(
    private val items: List<FeedItem>, private val muted: MutableState<Boolean>,
    private val users: State<Map<String, User>>, private val recipesById: State<Map<String, Recipe>>,
    private val me: State<User?>, private val activeVideo: State<String?>,
    private val commentsFor: MutableState<String?>, private val posts: State<List<Post>>,
    private val p: Palette, private val order: MutableState<FeedOrder>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items; items[index] throws for an out-of-range index.
        when (val i = items[index]) {
            is PostItem -> {
                // A null recipe_id is looked up under an empty key, so recipe is null whenever the
                // map has no entry for the key used.
                val post = i.post; val recipe = recipesById.value[post.recipe_id ?: ""]
                // The post is marked active only when the active video state equals this item's
                // key; the mute callback is rebuilt only for a new muted state object, the comment
                // callback only for a new item.
                FeedPost(post, users.value, recipe, me.value, activeVideo.value == i.key, muted.value,
                    onToggleMute = remember(muted) { FeedMuteToggle(muted) },
                    onComment = remember(i) { FeedCommentsOpener(i, commentsFor) })
            }
            is FeedRecipeItem -> RecipeFeature(i.recipe, posts.value)
            is RecipePair -> Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Equal weight 1f on both cards splits the row width evenly after the 10dp gap.
                RecipeSmall(i.a, posts.value, Modifier.weight(1f))
                RecipeSmall(i.b, posts.value, Modifier.weight(1f))
            }
            is MemoryItem -> MemoryCard(i.recipe, posts.value)
            is RoundDivider -> Column(Modifier.fillMaxWidth().padding(vertical = 22.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Thin 40x1dp lines in the stone colour flank the label on both sides.
                    Box(Modifier.size(40.dp, 1.dp).background(p.stone))
                    // Mixed order shows the new-order round message; any other order shows the
                    // start-again message.
                    val mixed = order.value == FeedOrder.Mixed
                    val msg = t(if (mixed) "עוד סבב, בסדר חדש" else "מתחילים שוב מההתחלה",
                        if (mixed) "Another round, new order" else "Starting again from the top")
                    // Two spaces on each side keep the label text off the flanking lines.
                    Text("  $msg  ", color = p.inkSoft, style = Type.label)
                    Box(Modifier.size(40.dp, 1.dp).background(p.stone))
                }
            }
        }
    }
}
