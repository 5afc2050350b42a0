/*
 * Renders one author's entry in a lazy list. It picks the author id and posts at idx and works out
 * whether any post is unviewed. That flag drives both the story ring and the name colour, and
 * tapping anywhere in the entry runs the handler from StoryNavigation.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

// StoriesRow item content: story ring and name for one author's stories.
@Composable
internal fun LazyItemScope.StoriesRowItem(
    items: List<Pair<String, List<Post>>>,
    idx: Int,
    nav: NavHostController,
    users: Map<String, User>,
    palette: Palette,
) {
    // Each pair is an author id and that author's posts. idx must be within bounds of items, or
    // this throws.
    val (uid, posts) = items[idx]
    // Highlighted while at least one story has not been viewed yet
    val unseen = posts.any { !it.viewed }
    // The whole 70dp column is the tap target. The 68dp ring leaves 1dp on each side: (70 − 68) /
    // 2.
    Column(
        Modifier
            .width(70.dp)
            .clickable(onClick = StoryNavigation(nav, uid)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // users[uid] is null when the author is not in the map, and it is passed on as is.
        StoryRing(
            users[uid],
            posts,
            unseen,
            Modifier.size(68.dp),
        )
        Spacer(Modifier.height(6.dp))
        // The name uses full ink when unseen is true and the softer ink otherwise. It is cut to
        // one line, and it is empty when the user or name is missing.
        Text(
            users[uid]?.display_name.orEmpty(),
            style = Type.label,
            color = if (unseen) palette.ink else palette.inkSoft,
            maxLines = 1
        )
    }
}
