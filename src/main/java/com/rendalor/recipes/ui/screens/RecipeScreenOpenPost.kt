package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Post

// Reels open the reel, everything else opens the home feed.
internal class RecipeScreenOpenPost(private val post: Post, private val nav: NavHostController) : Function0<Unit> {

    override fun invoke() {
        // Only kind exactly "reel" opens Routes.reels with the post id; every other kind opens the
        // feed tab.
        return nav.navigate(if (post.kind == "reel") Routes.reels(post.id) else "home?tab=feed")
    }
}
