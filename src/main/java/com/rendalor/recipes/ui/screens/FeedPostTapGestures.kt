package com.rendalor.recipes.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.navigation.NavHostController
import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.Post
import com.rendalor.recipes.data.User

// Double-tap adds a "love" reaction (unless already set) and bumps the heart
// burst counter; a single tap opens the post in the reels viewer.
internal suspend fun PointerInputScope.detectFeedPostTaps(
    mine: String,
    post: Post,
    me: User?,
    burst: MutableIntState,
    nav: NavHostController,
) {
    // The burst counter bumps on every double-tap, even when "love" is already set, so the heart
    // still animates. With onDoubleTap set, onTap waits out the double-tap timeout before
    // navigating.
    detectTapGestures(
        onDoubleTap = {
            if (mine != "love") toggleReaction(post, me?.id, "love")
            burst.intValue++
        },
        onTap = { nav.navigate(Routes.reels(post.id)) },
    )
}
