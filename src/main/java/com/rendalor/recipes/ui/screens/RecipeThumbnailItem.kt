/*
 * Draws one 120 dp wide clickable column: a square, slightly rounded image from the post's first
 * media item, then the author's tag looked up in the shared user map. A tap runs the handler built
 * by RecipeScreenOpenPost, which is remembered per post and controller.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.AuthorTag
import com.rendalor.recipes.ui.common.RemoteImage

// A single square thumbnail in the "people made it" row, with the
// post's author tag below.
@Composable
internal fun LazyItemScope.RecipeThumbnailItem(
    posts: List<Post>,
    nav: NavHostController,
    users: State<Map<String, User>>,
    index: Int,
) {
    // The index comes from the parent row's items range, so it stays within the bounds of posts.
    val p = posts[index]
    // The handler is rebuilt only when the post or controller changes, not on every recomposition.
    val openRecipe = remember(p, nav) { RecipeScreenOpenPost(p, nav) }
    Column(
        modifier = Modifier.width(120.dp)
            .clickable(onClick = openRecipe),
    ) {
        // first() throws on a post with no media, so each post shown here needs at least one media
        // item.
        RemoteImage(
            id = p.media.first().id,
            tier = "thumb",
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(2.dp)),
        )
        Spacer(Modifier.height(4.dp))
        // Reading users.value makes this item recompose when the map changes; an author missing
        // from the map passes null to AuthorTag.
        AuthorTag(users.value[p.author_id])
    }
}
