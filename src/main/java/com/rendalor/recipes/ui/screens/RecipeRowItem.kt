/*
 * Lays out the posts in madeIt as a horizontally scrolling row. Each index goes to
 * RecipeThumbnailItem along with the shared navigation controller and user map.
 */
package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.User

// Horizontal row of thumbnails for the posts of people who made this
// recipe, keyed by post id.
@Composable
internal fun LazyItemScope.RecipeRowItem(
    madeIt: List<Post>,
    nav: NavHostController,
    users: State<Map<String, User>>,
) {
    // 20 dp of horizontal padding insets the first and last thumbnails, and 10 dp separates
    // neighbours.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Keying by post id keeps each thumbnail's remembered state with its post when the list
        // changes order; duplicate ids throw, since lazy-list keys must be unique.
        items(
            madeIt.size,
            key = { madeIt[it].id },
        ) { index ->
            RecipeThumbnailItem(madeIt, nav, users, index)
        }
    }
}
