/*
 * Draws the viewer's own entry in a stories row: a 70dp column holding a story ring, a small add
 * badge and a label. The viewer's entry is found by matching me's id against the first element of
 * each author pair, and that pair's post list feeds the ring. Tapping the column opens the
 * viewer's stories if they have an entry, and opens the story composer otherwise. The badge always
 * opens the composer.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.User
import com.rendalor.recipes.ui.common.t
import com.rendalor.recipes.ui.theme.Palette
import com.rendalor.recipes.ui.theme.Type

@Composable
internal fun LazyItemScope.StoriesRowItem(
    authors: List<Pair<String, List<Post>>>,
    nav: NavHostController,
    me: User?,
    p: Palette,
) {
    // If me is null, me?.id is null and no String key can match it, so viewer is null and the tap
    // goes to the composer.
    val viewer = authors.firstOrNull { it.first == me?.id }
    // Keyed on viewer and nav, so the same lambda is reused across recompositions until either
    // changes, which keeps the argument passed to clickable stable.
    val onClick = remember(viewer, nav) {
        {
            if (viewer != null) nav.navigate(Routes.stories(viewer.first)) else nav.navigate(Routes.compose("story"))
        }
    }
    Column(
        Modifier
            .width(70.dp)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Box sized to the bubble itself so the add badge anchors
        // to its bottom-right corner.
        Box(Modifier.size(68.dp)) {
            // The ring gets me and the viewer's posts, which are null when there is no entry;
            // unseen is fixed to false for the viewer's own bubble.
            StoryRing(me, viewer?.second, unseen = false,
                modifier = Modifier.fillMaxSize())
            // "Your story" always shows the add affordance; tap it to post.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(p.paper)
                    .padding(2.dp)
                    .clip(CircleShape)
                    .background(p.accent)
                    .clickable {
                        // The badge has its own clickable that handles taps on it, so tapping the
                        // badge goes to the composer even when the viewer has stories.
                        nav.navigate(Routes.compose("story"))
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.Add, t("סטורי חדש", "New story"),
                    tint = p.onAccent, modifier = Modifier.size(14.dp))
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(t("שלך", "Yours"), style = Type.label, color = p.inkSoft, maxLines = 1)
    }
}
